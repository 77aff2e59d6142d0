/*
 * Builds an SWT page-setup form for orientation, unit, paper size and margins, and moves its
 * values between the widgets and an Eclipse preference store. createControl lays out four groups
 * and then has the Initializer fill them; saveSettings has the Persistor write them back,
 * numerically always in inches, plus the shown text under a ".formatted" key. Listeners keep
 * fields consistent: choosing a paper size fills width and height, typing a size selects the
 * user-defined entry, and switching units rewrites every size field through the Convertor. The
 * unit field, "inc" or "mil", tells the unit listeners whether a conversion is still due.
 */
package com.prisavik.sqledge.helper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.DefaultValues;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.ILabels;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageSetupPageType;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageSetupWidgetFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This panel presents the page setup GUI to the user and loads and saves
 * its values through a preference store.
 */

public class PageSetupPanel implements ILabels {

  /**
   * Orientation Buttons
   */
  private Button portraitButton;
  private Button landscapeButton;

  /**
   * Unit Buttons
   */
  private Button inchesButton;
  private Button millimetresButton;

  /**
   * Page size Labels
   */
  private Label pageSizeLabel;
  private Label pageWidthLabel;
  private Label pageWidthFiller;
  private Label pageHeightLabel;

  /**
   * Margin Labels
   */
  private Label marginTopLabel;
  private Label topMarginFiller;
  private Label marginBottomLabel;
  private Label marginLeftLabel;
  private Label leftMarginFiller;
  private Label marginRightLabel;

  /**
   * Page size Combo, Text fields
   */
  private Combo pageSizeCombo;
  private Text pageWidthText;
  private Text pageHeightText;

  /**
   * Margin Text fields.
   */
  private Text marginTopText;
  private Text marginBottomText;
  private Text marginLeftText;
  private Text marginRightText;

  /**
   * Used to load preferences into GUI
   */
  private Initializer initializer;

  /**
   * Used to save GUI values into Settings
   */
  private Persistor persistor;

  /**
   * Used to convert GUI members from one unit to the other
   */
  private Convertor convertor;
  /**
   * Dialog whose OK button follows field validity; it stays null when the stand-alone constructor
   * is used, which updateFieldEnablement checks before touching it.
   */
  private PageSetupDialog pageSetupHost;

  /**
   * Controls that are enabled and disabled together
   */
  private ArrayList controls;
  /**
   * Read only by the Initializer and written only by the Persistor; plain keys hold numbers in
   * inches, decorated keys hold the text as shown.
   */
  private IPreferenceStore preferenceStore;
  /**
   * Unit the labels were last set for, "inc" or "mil"; it is null until Initializer.updateLabels
   * first runs, so the unit listeners depend on createControl having loaded the panel.
   */
  private String unit;

  /**
   * Format of the JVM default locale, used for every value the panel writes itself, such as
   * page-type sizes and defaults.
   */
  private NumberFormat defaultFormat;
  /**
   * Used to parse text typed with a decimal comma while the default locale uses a dot; if it
   * cannot be obtained the default format stands in.
   */
  private NumberFormat germanFormat;

  /**
   * True when the default locale writes decimals with a comma; formatFor then always returns the
   * default format.
   */
  private boolean usesCommaDecimal = false;

  /**
   * Creates the panel inside a dialog whose OK button follows the
   * validity of the fields.
   */

  public PageSetupPanel(IPreferenceStore preferenceStore, PageSetupDialog host) {
    this(preferenceStore);
    pageSetupHost = host;
  }

  /**
   * This should only be used when panel is stand-alone. If inside a Dialog
   * use the other PageSetupPanel constructor.
   */

  public PageSetupPanel(IPreferenceStore preferenceStore) {
    super();
    // The three helpers only keep this reference here; they reach the widgets later, so they may
    // be created before any control exists.
    controls = new ArrayList();
    initializer = new Initializer(this);
    persistor = new Persistor(this);
    convertor = new Convertor(this);
    this.preferenceStore = preferenceStore;
    defaultFormat = NumberFormat.getNumberInstance();
    try {
      // The German format reads a comma as the decimal separator, so "12,5" parses to 12.5.
      germanFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
    } catch (Exception e) {
      germanFormat = defaultFormat;
    }
    try {
      // Formatting 1.1 exposes the locale's decimal separator, for example "1.1" under a dot
      // locale or "1,1" under a comma locale.
      String myFormat = defaultFormat.format(1.1);
      usesCommaDecimal = myFormat != null && myFormat.indexOf(",") > -1;
    } catch (Exception e) {
      // If the probe fails the panel behaves as for a dot locale, so comma-only text can still be
      // routed to the German format.
      usesCommaDecimal = false;
    }
  }

  /**
   * Builds the panel's groups and loads their values from the preference
   * store.
   */

  public Control createControl(Composite parent) {
    Composite container;
    container = new Composite(parent, SWT.NONE);
    container.setLayout(new GridLayout(2, false));
    createOrientationGroup(container);
    createUnitsGroup(container);
    createPaperSizeGroup(container);
    createMarginGroup(container);
    // Loading must come after every group is built, because the Initializer finds widgets through
    // findControl and casts them.
    initializer.load();
    return container;
  }

  /**
   * Writes the current values to the preference store.
   */

  public void saveSettings() {
    // The save ends by emptying the controls list, so enableControls and disableControls act on
    // nothing afterwards.
    persistor.save();
  }

  /**
   * Resets all fields to their default values.
   */

  public void restoreDefaults() {
    // Both unit buttons are re-enabled because updateFieldEnablement may have turned them off
    // while some field was invalid.
    inchesButton.setSelection(DefaultValues.DEFAULT_INCHES);
    inchesButton.setEnabled(true);
    millimetresButton.setSelection(DefaultValues.DEFAULT_MILLIM);
    millimetresButton.setEnabled(true);
    portraitButton.setSelection(DefaultValues.DEFAULT_PORTRAIT);
    landscapeButton.setSelection(DefaultValues.DEFAULT_LANDSCAPE);
    pageSizeCombo.select(DefaultValues.getLocaleSpecificPageType().getIndex());
    // Sizes come from the locale's default page type and margins from DefaultValues, formatted
    // with the default format and with no unit conversion applied.
    pageWidthText.setText(defaultFormat.format(DefaultValues.getLocaleSpecificPageType().getWidth()));
    pageHeightText.setText(defaultFormat.format(DefaultValues.getLocaleSpecificPageType().getHeight()));
    marginTopText.setText(defaultFormat.format(DefaultValues.DEFAULT_MARGIN_TOP));
    marginBottomText.setText(defaultFormat.format(DefaultValues.DEFAULT_MARGIN_BOTTOM));
    marginLeftText.setText(defaultFormat.format(DefaultValues.DEFAULT_MARGIN_LEFT));
    marginRightText.setText(defaultFormat.format(DefaultValues.DEFAULT_MARGIN_RIGHT));
    // Sets the labels for whichever unit button the defaults selected and resets the unit field to
    // match, so the next unit switch converts from the right unit.
    initializer.updateLabels();

    // OK is re-enabled without re-validating the fields; this line needs a host dialog, so
    // restoreDefaults assumes the dialog-hosted constructor.
    pageSetupHost.getOkButton().setEnabled(true);
  }

  /**
   * Creates the orientation group with its portrait and landscape radio
   * buttons.
   */

  private void createOrientationGroup(Composite container) {
    Group group = PageSetupWidgetFactory.createGroup(container,
        LABEL_TITLE_GROUP_ORIENTATION);
    portraitButton = PageSetupWidgetFactory.createRadioButton(group,
        LABEL_BUTTON_PORTRAIT);
    landscapeButton = PageSetupWidgetFactory.createRadioButton(group,
        LABEL_BUTTON_LANDSCAPE);
    // The orientation buttons have no listeners; only their selection is loaded and saved, and
    // they join the list toggled together.
    controls.add(portraitButton);
    controls.add(landscapeButton);
  }

  /**
   * Creates the units group with its inches and millimetres radio buttons.
   */

  private void createUnitsGroup(Composite container) {
    Group group = PageSetupWidgetFactory.createGroup(container,
        LABEL_TITLE_GROUP_UNITS);
    inchesButton = PageSetupWidgetFactory.createRadioButtonInches(group,
        LABEL_BUTTON_INCHES);
    millimetresButton = PageSetupWidgetFactory.createRadioButtonMillim(group,
        LABEL_BUTTON_MILLIMETRES);
    // Each listener keeps its unit label; UnitSelectionListener.updateLabels picks the millimetre
    // labels only for LABEL_MILLIMETRES.
    inchesButton.addSelectionListener(new InchesSelectionListener(
        LABEL_INCHES));
    millimetresButton
        .addSelectionListener(new MillimetresSelectionListener(
            LABEL_MILLIMETRES));
    controls.add(inchesButton);
    controls.add(millimetresButton);
  }

  /**
   * This presents a group in the main panel so the user interacts with the
   * PageType list through a single combo-box.
   */

  private void createPaperSizeGroup(Composite container) {
    Group group = PageSetupWidgetFactory.createGroupPaperSize(container,
        LABEL_TITLE_GROUP_PAPER_SIZE);
    pageSizeLabel = PageSetupWidgetFactory.createLabel(group, LABEL_PAGE_SIZE);
    // The combo's item indexes are used directly as indexes into PageSetupPageType.pages by the
    // selection listener below.
    pageSizeCombo = PageSetupWidgetFactory.createComboSize(group);
    pageWidthLabel = PageSetupWidgetFactory.createLabel(group,
        LABEL_PAGE_WIDTH_INCHES);
    pageWidthText = PageSetupWidgetFactory.createTextWidth(group);

    pageWidthFiller = PageSetupWidgetFactory.createLabelFiller(group);

    pageHeightLabel = PageSetupWidgetFactory.createLabel(group,
        LABEL_PAGE_HEIGHT_INCHES);
    pageHeightText = PageSetupWidgetFactory.createTextHeight(group);

    /**
     * Handle page-type selection from Combo
     */

    pageSizeCombo.addSelectionListener(new SelectionListener() {
      // Page-type sizes are in inches; under millimetres they are converted first, so a width of
      // 8.5 becomes 8.5 / 0.0394 ≈ 215.736, shown with the default format's three fraction digits.
      public void widgetSelected(SelectionEvent e) {
        Combo menuCombo = PageSetupPanel.getPageSizeCombo(PageSetupPanel.this);
        // Index used unchanged into PageSetupPageType.pages, relying on the combo listing the page
        // types in that array's order.
        int typeIndex = menuCombo.getSelectionIndex();
        if (PageSetupPanel.isMillimetresSelected(PageSetupPanel.this)) {
          PageSetupPanel.getPageHeightText(PageSetupPanel.this).setText(
              PageSetupPanel.getDefaultFormat(PageSetupPanel.this).format(
                  getConvertor(PageSetupPanel.this).inchesToMillimetres(
                      PageSetupPageType.pages[typeIndex].getHeight())));
          PageSetupPanel.getPageWidthText(PageSetupPanel.this).setText(
              PageSetupPanel.getDefaultFormat(PageSetupPanel.this).format(
                  getConvertor(PageSetupPanel.this).inchesToMillimetres(
                      PageSetupPageType.pages[typeIndex].getWidth())));
        } else {
          // Under inches the page type's values are shown as they are.
          PageSetupPanel.getPageHeightText(PageSetupPanel.this).setText(
              PageSetupPanel.getDefaultFormat(PageSetupPanel.this).format(
                  PageSetupPageType.pages[typeIndex].getHeight()));
          PageSetupPanel.getPageWidthText(PageSetupPanel.this).setText(
              PageSetupPanel.getDefaultFormat(PageSetupPanel.this).format(
                  PageSetupPageType.pages[typeIndex].getWidth()));
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        // This is not applicable.
      }
    });

    // Only edits made while the width field has focus mark the size as user-defined; the setText
    // calls from the combo listener and from unit conversion happen while focus is on the combo or
    // a unit button, so they leave the combo alone.
    pageWidthText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        if (PageSetupPanel.getPageWidthText(PageSetupPanel.this).isFocusControl()) {
          PageSetupPanel.getPageSizeCombo(PageSetupPanel.this).select(
              PageSetupPageType.USER_DEFINED.getIndex());
          // Revalidates all six fields after each typed change, turning OK and the unit buttons on
          // or off.
          updateFieldEnablement();
        }
      }
    });

    // Same focus rule as the width field: typed height changes switch the combo to the
    // user-defined entry.
    pageHeightText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        if (PageSetupPanel.getPageHeightText(PageSetupPanel.this).isFocusControl()) {
          PageSetupPanel.getPageSizeCombo(PageSetupPanel.this).select(
              PageSetupPageType.USER_DEFINED.getIndex());
          updateFieldEnablement();
        }
      }
    });

    // Labels and fillers are listed too, so disableControls greys out the whole group, not just
    // the inputs.
    controls.add(pageSizeLabel);
    controls.add(pageSizeCombo);
    controls.add(pageWidthLabel);
    controls.add(pageWidthText);
    controls.add(pageWidthFiller);
    controls.add(pageHeightLabel);
    controls.add(pageHeightText);
  }

  /**
   * Enables the OK and unit buttons only while every size field holds a
   * valid number.
   */

  public void updateFieldEnablement() {

    // All six fields must be non-empty and parse to a number of zero or more; one bad field, such
    // as an empty top margin, makes the whole result false.
    boolean valid = isValidInput(pageWidthText.getText())
        && isValidInput(pageHeightText.getText())
        && isValidInput(marginTopText.getText())
        && isValidInput(marginBottomText.getText())
        && isValidInput(marginLeftText.getText())
        && isValidInput(marginRightText.getText());
    if (valid) {
      // A stand-alone panel has no OK button to update.
      if (pageSetupHost != null) {
        pageSetupHost.getOkButton().setEnabled(true);
      }
      // The unit buttons stay off while any field is invalid, since converting unparsable text
      // yields an empty string.
      inchesButton.setEnabled(true);
      millimetresButton.setEnabled(true);
    } else {
      if (pageSetupHost != null) {
        pageSetupHost.getOkButton().setEnabled(false);
      }
      inchesButton.setEnabled(false);
      millimetresButton.setEnabled(false);
    }
  }

  /**
   * Creates the margin group with its labels and text fields.
   */

  private void createMarginGroup(Composite container) {
    Group group = PageSetupWidgetFactory.createGroupMargin(container,
        LABEL_TITLE_GROUP_MARGIN);
    marginTopLabel = PageSetupWidgetFactory.createLabel(group,
        LABEL_MARGIN_TOP_INCHES);
    marginTopText = PageSetupWidgetFactory.createTextMargin(group);

    topMarginFiller = PageSetupWidgetFactory.createLabelFiller(group);

    marginBottomLabel = PageSetupWidgetFactory.createLabel(group,
        LABEL_MARGIN_BOTTOM_INCHES);
    marginBottomText = PageSetupWidgetFactory.createTextMargin(group);

    marginLeftLabel = PageSetupWidgetFactory.createLabel(group,
        LABEL_MARGIN_LEFT_INCHES);
    marginLeftText = PageSetupWidgetFactory.createTextMargin(group);
    leftMarginFiller = PageSetupWidgetFactory.createLabelFiller(group);
    marginRightLabel = PageSetupWidgetFactory.createLabel(group,
        LABEL_MARGIN_RIGHT_INCHES);
    marginRightText = PageSetupWidgetFactory.createTextMargin(group);

    // Margin edits only revalidate; unlike the size fields they do not change the paper-size
    // combo.
    marginTopText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        // The focus check keeps programmatic setText calls, such as unit conversion, from
        // triggering validation.
        if (PageSetupPanel.getMarginTopText(PageSetupPanel.this).isFocusControl()) {
          updateFieldEnablement();
        }
      }
    });

    marginBottomText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        if (PageSetupPanel.getMarginBottomText(PageSetupPanel.this).isFocusControl()) {
          updateFieldEnablement();
        }
      }
    });

    marginLeftText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        if (PageSetupPanel.getMarginLeftText(PageSetupPanel.this).isFocusControl()) {
          updateFieldEnablement();
        }
      }
    });

    marginRightText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        if (PageSetupPanel.getMarginRightText(PageSetupPanel.this).isFocusControl()) {
          updateFieldEnablement();
        }
      }
    });

    // Margin labels, fields and fillers join the list toggled by enableControls and
    // disableControls.
    controls.add(marginTopLabel);
    controls.add(marginTopText);
    controls.add(topMarginFiller);
    controls.add(marginBottomLabel);
    controls.add(marginBottomText);
    controls.add(marginLeftLabel);
    controls.add(marginLeftText);
    controls.add(leftMarginFiller);
    controls.add(marginRightLabel);
    controls.add(marginRightText);

  }

  /**
   * this takes a instance of PageSetupField and lightly parses it against
   * this instance's local Controls to return the related Control.
   *
   * @param field
   */

  public Control findControl(PageSetupField field) {
    // Callers cast the result to Button, Combo or Text, so each field must be asked for with the
    // cast that matches its widget.
    if (field.equals(PageSetupField.INCHES)) {
      return inchesButton;
    } else if (field.equals(PageSetupField.MILLIMETRES)) {
      return millimetresButton;
    } else if (field.equals(PageSetupField.PORTRAIT)) {
      return portraitButton;
    } else if (field.equals(PageSetupField.LANDSCAPE)) {
      return landscapeButton;
    } else if (field.equals(PageSetupField.PAGE_SIZE)) {
      return pageSizeCombo;
    } else if (field.equals(PageSetupField.PAGE_HEIGHT)) {
      return pageHeightText;
    } else if (field.equals(PageSetupField.PAGE_WIDTH)) {
      return pageWidthText;
    } else if (field.equals(PageSetupField.MARGIN_TOP)) {
      return marginTopText;
    } else if (field.equals(PageSetupField.MARGIN_BOTTOM)) {
      return marginBottomText;
    } else if (field.equals(PageSetupField.MARGIN_LEFT)) {
      return marginLeftText;
    } else if (field.equals(PageSetupField.MARGIN_RIGHT)) {
      return marginRightText;
    } else if (field.equals(PageSetupField.WIDTH_FILLER)) {
      return pageWidthFiller;
    } else if (field.equals(PageSetupField.TOP_FILLER)) {
      return topMarginFiller;
    } else if (field.equals(PageSetupField.LEFT_FILLER)) {
      return leftMarginFiller;
    }
    // Any field not listed above gives null.
    return null;
  }

  /**
   * Walks the list in the order the create methods filled it; after saveSettings the list is empty
   * and nothing changes.
   */
  public void disableControls() {
    for (int i = 0; i < controls.size(); i++) {
      ((Control) controls.get(i)).setEnabled(false);
    }
  }

  /**
   * Returns the preference key under which the formatted text is stored.
   */

  private String decorate(String name) {
    // For example "print.margin.top" becomes "print.margin.top.formatted"; a null name passes
    // through unchanged.
    if (name != null) {
      return name + ".formatted"; //$NON-NLS-1$
    }
    return name;
  }

  /**
   * Enables every listed control without checking field validity; OK is not touched here.
   */
  public void enableControls() {
    for (int i = 0; i < controls.size(); i++) {
      ((Control) controls.get(i)).setEnabled(true);
    }
  }

  /**
   * Converts field values between inches and millimetres.
   */

  private class Convertor {

    public PageSetupPanel panel;

    public Convertor(PageSetupPanel panel) {
      this.panel = panel;
    }

    /**
     * Reads the field's current text as millimetres and returns it in inches, formatted with the
     * same format used to parse it, so comma input gives comma output; "215.736" becomes
     * 8.4999984, shown as "8.5". Returns an empty string if the text does not parse.
     */
    public String toInchesText(PageSetupField field) {
      Text fieldText = (Text) panel.findControl(field);
      try {
        String formattedText = fieldText.getText();
        NumberFormat format = formatFor(formattedText);
        Number number = format.parse(formattedText);
        String answer = format.format(millimetresToInches(number.doubleValue()));
        return answer;
      } catch (ParseException ex) {
        ex.printStackTrace();
      }
      return ""; //$NON-NLS-1$
    }

    /**
     * Numeric form of toInchesText; -1 on a parse failure, which saveText then stores as it is.
     */
    public double getInchesValue(PageSetupField field) {
      Text fieldText = (Text) panel.findControl(field);
      try {

        String formattedText = fieldText.getText();
        NumberFormat format = formatFor(formattedText);
        Number number = format.parse(formattedText);
        return millimetresToInches(number.doubleValue());

      } catch (ParseException ex) {
        ex.printStackTrace();
        return -1;
      }
    }

    /**
     * Reads the field's current text as inches and returns it in millimetres, formatted the same
     * way it was parsed; an empty string on a parse failure.
     */
    public String toMillimetresText(PageSetupField field) {
      Text fieldText = (Text) panel.findControl(field);
      double value;
      try {
        String formattedText = fieldText.getText();
        NumberFormat format = formatFor(formattedText);
        Number number = format.parse(formattedText);
        value = number.doubleValue();
        value = inchesToMillimetres(value);
        return format.format(value);
      } catch (ParseException ex) {
        ex.printStackTrace();
      }
      return ""; //$NON-NLS-1$
    }

    /**
     * Divides by 0.0394, the approximate number of inches in a millimetre, so 11 inches gives
     * about 279.188.
     */
    public double inchesToMillimetres(double value) {
      double s = value / 0.0394;
      return s;
    }

    private double millimetresToInches(double value) {
      // Inverse of inchesToMillimetres; a round trip differs only by floating-point rounding,
      // which the three-digit formatting hides.
      return value * 0.0394;
    }

  }

  /**
   * Loads the GUI fields from the preference store.
   */

  private class Initializer {

    private PageSetupPanel panel;

    public Initializer(PageSetupPanel panel) {
      this.panel = panel;
    }

    /**
     * Unit buttons load first because loadText converts to millimetres based on them; labels
     * update last so they and the unit field follow the loaded selection.
     */
    public void load() {
      loadUnitButtons();
      loadOrientation();
      loadPaperSize();
      loadMargins();
      updateLabels();
    }

    private void loadUnitButtons() {
      // These keys must match the ones the Persistor writes, or loaded values will not reflect
      // saved ones.
      loadButton(panel, PageSetupField.INCHES, "print.useInches"); //$NON-NLS-1$
      loadButton(panel, PageSetupField.MILLIMETRES, "print.useMillim"); //$NON-NLS-1$
    }

    private void loadOrientation() {
      loadButton(panel, PageSetupField.PORTRAIT, "print.usePortrait"); //$NON-NLS-1$
      loadButton(panel, PageSetupField.LANDSCAPE, "print.useLandscape"); //$NON-NLS-1$
    }

    private void loadPaperSize() {
      // SWT's programmatic select sends no selection event, so selecting the stored page type does
      // not overwrite the stored width and height loaded next.
      loadCombo(panel, PageSetupField.PAGE_SIZE, "print.page.size"); //$NON-NLS-1$
      loadText(panel, PageSetupField.PAGE_HEIGHT, "print.page.height"); //$NON-NLS-1$
      loadText(panel, PageSetupField.PAGE_WIDTH, "print.page.width"); //$NON-NLS-1$
    }

    private void loadMargins() {
      loadText(panel, PageSetupField.MARGIN_TOP, "print.margin.top"); //$NON-NLS-1$
      loadText(panel, PageSetupField.MARGIN_BOTTOM, "print.margin.bottom"); //$NON-NLS-1$
      loadText(panel, PageSetupField.MARGIN_LEFT, "print.margin.left"); //$NON-NLS-1$
      loadText(panel, PageSetupField.MARGIN_RIGHT, "print.margin.right"); //$NON-NLS-1$
    }

    /**
     * Sets the labels for the selected unit and records that unit.
     */
    private void updateLabels() {
      // Only the inches button decides; when it is not selected the millimetre labels and unit are
      // used.
      Button button = PageSetupPanel.getInchesButton(PageSetupPanel.this);
      if (button.getSelection()) {
        getPageHeightLabel(PageSetupPanel.this).setText(
            LABEL_PAGE_HEIGHT_INCHES);
        getPageWidthLabel(PageSetupPanel.this).setText(LABEL_PAGE_WIDTH_INCHES);
        getMarginBottomLabel(PageSetupPanel.this).setText(
            LABEL_MARGIN_BOTTOM_INCHES);
        getMarginLeftLabel(PageSetupPanel.this).setText(
            LABEL_MARGIN_LEFT_INCHES);
        getMarginRightLabel(PageSetupPanel.this).setText(
            LABEL_MARGIN_RIGHT_INCHES);
        getMarginTopLabel(PageSetupPanel.this).setText(LABEL_MARGIN_TOP_INCHES);
        // The selection listeners compare this value with startsWith to decide whether fields
        // still need converting.
        setUnit(PageSetupPanel.this, "inc"); //$NON-NLS-1$
      } else {
        getPageHeightLabel(PageSetupPanel.this).setText(
            LABEL_PAGE_HEIGHT_MM);
        getPageWidthLabel(PageSetupPanel.this)
            .setText(LABEL_PAGE_WIDTH_MM);
        getMarginBottomLabel(PageSetupPanel.this).setText(
            LABEL_MARGIN_BOTTOM_MM);
        getMarginLeftLabel(PageSetupPanel.this).setText(LABEL_MARGIN_LEFT_MM);
        getMarginRightLabel(PageSetupPanel.this).setText(LABEL_MARGIN_RIGHT_MM);
        getMarginTopLabel(PageSetupPanel.this).setText(LABEL_MARGIN_TOP_MM);
        setUnit(PageSetupPanel.this, "mil"); //$NON-NLS-1$
      }
    }

    private void loadButton(PageSetupPanel target, PageSetupField field,
                            String key) {
      Button button = (Button) target.findControl(field);
      // A JFace store returns false for a key with no value or default, so a fresh store can leave
      // both buttons of a group unselected.
      boolean value = getPreferenceStore(PageSetupPanel.this).getBoolean(key);
      button.setSelection(value);
    }

    /**
     * Loads the formatted text if stored, else the plain value, and shows
     * it in millimetres when that unit is selected.
     */
    private void loadText(PageSetupPanel target, PageSetupField field,
                          String key) {
      Text text = (Text) target.findControl(field);
      String formattedKey = toFormattedKey(PageSetupPanel.this, key);
      String value = getPreferenceStore(PageSetupPanel.this).getString(formattedKey);
      // The formatted key is tried first because it keeps the text as it was shown; otherwise the
      // plain key's numeric inches value is used in its string form.
      if (SqlUtil.isEmpty(value)) {
        value = getPreferenceStore(PageSetupPanel.this).getString(key);
        // Guards setText, which takes no null.
        if (value == null) {
          value = ""; //$NON-NLS-1$
        }
      }
      // The text is set before conversion because toMillimetresText reads the value back from the
      // widget.
      text.setText(value);
      if (isMillimetresSelected(PageSetupPanel.this)) {
        // Stored values are in inches, so they are converted only when millimetres is selected,
        // which relies on loadUnitButtons having run first.
        String newText = getConvertor(PageSetupPanel.this).toMillimetresText(field);
        text.setText(newText);
      }
    }

    private void loadCombo(PageSetupPanel target, PageSetupField field,
                           String key) {
      Combo combo = (Combo) target.findControl(field);
      String value = getPreferenceStore(PageSetupPanel.this).getString(key);
      // The loop does not stop at a match, so the last item starting with the stored text wins;
      // with no match the selection is left unchanged.
      for (int i = 0; i < combo.getItemCount(); i++) {
        if (combo.getItem(i).startsWith(value)) {
          combo.select(i);
        }
      }
    }

  }

  /**
   * Saves the GUI fields into the preference store.
   */

  private class Persistor {

    private PageSetupPanel panel;

    public Persistor(PageSetupPanel panel) {
      this.panel = panel;
    }

    /**
     * Saves all fields and then clears the control list.
     */

    public void save() {
      // clearControls runs last; the saves reach widgets through findControl rather than the list,
      // so emptying it does not affect what is stored.
      saveUnitButtons();
      saveOrientation();
      savePaperSize();
      saveMargins();
      clearControls();
    }

    /**
     * Saves the unit buttons.
     */
    private void saveUnitButtons() {
      // Keys must match the Initializer's so the next load reads these values.
      saveButton(panel, PageSetupField.INCHES, "print.useInches"); //$NON-NLS-1$
      saveButton(panel, PageSetupField.MILLIMETRES, "print.useMillim"); //$NON-NLS-1$
    }

    /**
     * Saves Orientation buttons.
     */

    private void saveOrientation() {
      saveButton(panel, PageSetupField.PORTRAIT, "print.usePortrait"); //$NON-NLS-1$
      saveButton(panel, PageSetupField.LANDSCAPE, "print.useLandscape"); //$NON-NLS-1$
    }

    /**
     * Saves Paper-Size values.
     */
    private void savePaperSize() {
      // The item text is stored, and loadCombo later matches it by prefix rather than by index.
      saveCombo(panel, PageSetupField.PAGE_SIZE, "print.page.size"); //$NON-NLS-1$
      saveText(panel, PageSetupField.PAGE_HEIGHT, "print.page.height"); //$NON-NLS-1$
      saveText(panel, PageSetupField.PAGE_WIDTH, "print.page.width"); //$NON-NLS-1$
    }

    /**
     * Saves margin values.
     */

    private void saveMargins() {
      saveText(panel, PageSetupField.MARGIN_TOP, "print.margin.top"); //$NON-NLS-1$
      saveText(panel, PageSetupField.MARGIN_BOTTOM, "print.margin.bottom"); //$NON-NLS-1$
      saveText(panel, PageSetupField.MARGIN_LEFT, "print.margin.left"); //$NON-NLS-1$
      saveText(panel, PageSetupField.MARGIN_RIGHT, "print.margin.right"); //$NON-NLS-1$

    }

    /**
     * Parses the text, returning -1 if it is not a number.
     */

    public double parseNumber(String value) {
      // Stays -1 when the text does not parse, and that -1 is what saveText then stores.
      double us_number = -1;
      try {
        // The format is chosen per text, so "12,5" under a dot locale stores 12.5.
        NumberFormat format = formatFor(value);
        us_number = format.parse(value).doubleValue();
      } catch (ParseException ex) {
        ex.printStackTrace();
      }
      return us_number;
    }

    /**
     * Stores the value in inches under the key and the shown text under
     * the formatted key.
     */

    private void saveText(PageSetupPanel target, PageSetupField field,
                          String key) {

      // Under millimetres both keys receive inches, keeping the store unit-independent; a shown
      // "215.736" stores 8.4999984 and the formatted text "8.5".
      if (isMillimetresSelected(PageSetupPanel.this)) {
        getPreferenceStore(PageSetupPanel.this).setValue(
            key,
            getConvertor(PageSetupPanel.this).getInchesValue(field));
        getPreferenceStore(PageSetupPanel.this).setValue(
            toFormattedKey(PageSetupPanel.this, key),
            getConvertor(PageSetupPanel.this).toInchesText(field));
      } else {
        // Under inches the typed text is stored unchanged as the formatted value, so the next load
        // shows exactly what was typed.
        Text text = (Text) target.findControl(field);
        String value = text.getText();
        double us_number = parseNumber(value);
        getPreferenceStore(PageSetupPanel.this).setValue(
            key,
            us_number);
        getPreferenceStore(PageSetupPanel.this).setValue(
            toFormattedKey(PageSetupPanel.this, key), value);
      }

    }

    private void saveButton(PageSetupPanel target, PageSetupField field,
                            String key) {
      Button button = (Button) target.findControl(field);
      // Each radio button's state is stored separately under its own key.
      getPreferenceStore(PageSetupPanel.this).setValue(key,
          button.getSelection());
    }

    private void saveCombo(PageSetupPanel target, PageSetupField field,
                           String key) {
      Combo combo = (Combo) target.findControl(field);
      // A selection is expected here: the index goes straight to getItem.
      int index = combo.getSelectionIndex();
      getPreferenceStore(PageSetupPanel.this).setValue(key,
          combo.getItem(index));
    }

    private void clearControls() {
      // Removing from the end means no element shifts; the list ends empty.
      for (int i = getControls(PageSetupPanel.this).size() - 1; i >= 0; i--) {
        getControls(PageSetupPanel.this).remove(i);
      }
    }

  }

  /**
   * Sub-control of PageSetupPanels for selecting Inches as the unit
   * selection.
   */

  private class InchesSelectionListener extends UnitSelectionListener {

    public InchesSelectionListener(String unitText) {
      super(unitText);
    }

    /**
     * If Inches is selected after millimetres, all fields are converted.
     */

    @Override
    public void widgetSelected(SelectionEvent e) {
      // SWT sends a selection event to the radio button losing selection as well, so only the
      // button now selected acts.
      Button button = (Button) e.getSource();
      if (button.getSelection()) {
        // Labels are switched before the fields are converted.
        super.widgetSelected(e);
        String test = PageSetupPanel.getUnit(PageSetupPanel.this);
        // A unit of "mil" means the fields still hold millimetres; reselecting inches when the
        // unit is already "inc" skips conversion, so values are never converted twice.
        if (test.startsWith("mil")) { //$NON-NLS-1$
          updateFieldsToInches();
          // Recording the new unit lets the next switch to millimetres convert back.
          setUnit(PageSetupPanel.this, "inc"); //$NON-NLS-1$
        }
      }
    }

    /**
     * Takes the values that are presently in mm and shows them in inches.
     */

    private void updateFieldsToInches() {
      String value;
      // These setText calls fire the modify listeners, but the fields are not focused, so the
      // paper-size combo selection is kept.
      value = getConvertor(PageSetupPanel.this).toInchesText(PageSetupField.PAGE_WIDTH);
      getPageWidthText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toInchesText(PageSetupField.PAGE_HEIGHT);
      getPageHeightText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toInchesText(PageSetupField.MARGIN_TOP);
      getMarginTopText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toInchesText(PageSetupField.MARGIN_BOTTOM);
      getMarginBottomText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toInchesText(PageSetupField.MARGIN_LEFT);
      getMarginLeftText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toInchesText(PageSetupField.MARGIN_RIGHT);
      getMarginRightText(PageSetupPanel.this).setText(value);
    }

  }

  /**
   * Sub-control of PageSetupPanels for selecting Millimetres as the unit
   * selection.
   */

  private class MillimetresSelectionListener extends UnitSelectionListener {

    public MillimetresSelectionListener(String unitText) {
      super(unitText);
    }

    /**
     * If Millimetres is selected after inches, all fields are converted.
     */

    @Override
    public void widgetSelected(SelectionEvent e) {
      // Ignores the event sent to the button losing selection, as the inches listener does.
      Button button = (Button) e.getSource();
      if (button.getSelection()) {
        super.widgetSelected(e);
        String test = PageSetupPanel.getUnit(PageSetupPanel.this);
        // Converts only when the fields still hold inches, so reselecting millimetres leaves
        // values as they are.
        if (test.startsWith("inc")) { //$NON-NLS-1$
          updateFieldsToMillimetres();
          // Records millimetres so the next switch to inches converts back.
          setUnit(PageSetupPanel.this, "mil"); //$NON-NLS-1$
        }
      }
    }

    /**
     * Takes the values that are presently in inches and translates them to mm.
     */

    private void updateFieldsToMillimetres() {
      String value;
      // Each field's current text is read as inches, converted and written back in place.
      value = getConvertor(PageSetupPanel.this).toMillimetresText(PageSetupField.PAGE_WIDTH);
      getPageWidthText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toMillimetresText(PageSetupField.PAGE_HEIGHT);
      getPageHeightText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toMillimetresText(PageSetupField.MARGIN_TOP);
      getMarginTopText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toMillimetresText(PageSetupField.MARGIN_BOTTOM);
      getMarginBottomText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toMillimetresText(PageSetupField.MARGIN_LEFT);
      getMarginLeftText(PageSetupPanel.this).setText(value);

      value = getConvertor(PageSetupPanel.this).toMillimetresText(PageSetupField.MARGIN_RIGHT);
      getMarginRightText(PageSetupPanel.this).setText(value);
    }

  }

  /**
   * Sub-control of PageSetupPanels for selecting an unit.
   *
   */

  private class UnitSelectionListener implements SelectionListener {

    /**
     * Unit label this listener was built with; it selects which label set updateLabels applies.
     */
    private String name;

    public UnitSelectionListener(String unitName) {
      super();
      this.name = unitName;
    }

    public void widgetSelected(SelectionEvent e) {
      // Labels only; subclasses do any value conversion after this call.
      updateLabels();
    }

    public void widgetDefaultSelected(SelectionEvent e) {
      // This is not applicable.
    }

    /**
     * Sets the size labels for this listener's unit.
     */

    private void updateLabels() {
      // Only an exact LABEL_MILLIMETRES name gives the millimetre labels; any other name gives the
      // inch labels.
      if (name.equals(LABEL_MILLIMETRES)) {
        getPageHeightLabel(PageSetupPanel.this)
            .setText(LABEL_PAGE_HEIGHT_MM);
        getPageWidthLabel(PageSetupPanel.this)
            .setText(LABEL_PAGE_WIDTH_MM);
        getMarginBottomLabel(PageSetupPanel.this).setText(
            LABEL_MARGIN_BOTTOM_MM);
        getMarginLeftLabel(PageSetupPanel.this).setText(LABEL_MARGIN_LEFT_MM);
        getMarginRightLabel(PageSetupPanel.this).setText(LABEL_MARGIN_RIGHT_MM);
        getMarginTopLabel(PageSetupPanel.this).setText(LABEL_MARGIN_TOP_MM);
      } else {
        getPageHeightLabel(PageSetupPanel.this).setText(
            LABEL_PAGE_HEIGHT_INCHES);
        getPageWidthLabel(PageSetupPanel.this).setText(
            LABEL_PAGE_WIDTH_INCHES);
        getMarginBottomLabel(PageSetupPanel.this).setText(
            LABEL_MARGIN_BOTTOM_INCHES);
        getMarginLeftLabel(PageSetupPanel.this).setText(
            LABEL_MARGIN_LEFT_INCHES);
        getMarginRightLabel(PageSetupPanel.this).setText(
            LABEL_MARGIN_RIGHT_INCHES);
        getMarginTopLabel(PageSetupPanel.this).setText(
            LABEL_MARGIN_TOP_INCHES);
      }
      // Packs the shell so it resizes to the new label texts, whose lengths differ between units.
      getPageHeightLabel(PageSetupPanel.this).getShell().pack();
    }

  }

  /**
   * For example "" and "-1" are invalid, while "0" and, under a dot locale, "12,5" are valid.
   */
  public boolean isValidInput(String text) {
    if (isNotEmpty(text) && isParsableNumber(text)) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isNotEmpty(String text) {
    if (text.length() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Picks the German format for text with a comma and no dot, unless the
   * default locale already uses a decimal comma.
   */
  public NumberFormat formatFor(String text) {
    // With a comma-decimal default locale, every text is parsed with the default format.
    if (text == null || usesCommaDecimal) {
      return defaultFormat;
    }
    // "12,5" goes to the German format, while "1,234.5" and "12.5" contain a dot and use the
    // default format.
    if (text.indexOf(",") > -1 && text.indexOf(".") < 0) {
      return germanFormat;
    } else {
      return defaultFormat;
    }
  }

  public boolean isParsableNumber(String text) {

    try {
      NumberFormat format = formatFor(text);
      // NumberFormat.parse reads from the start and can stop before the end, so text with trailing
      // characters such as "12abc" parses as 12.
      double us_value = format.parse(text).doubleValue();
      // Zero is accepted; only negative values are refused.
      if (us_value >= 0.00) {
        return true;
      } else {
        return false;
      }
    } catch (ParseException ex) {
      return false;
    }
  }

  /**
   * These static accessors give the inner and anonymous classes a route to the panel's private
   * fields.
   */
  public static Button getInchesButton(PageSetupPanel panel) {
    return panel.inchesButton;
  }

  public static Label getPageHeightLabel(PageSetupPanel panel) {
    return panel.pageHeightLabel;
  }

  public static Label getPageWidthLabel(PageSetupPanel panel) {
    return panel.pageWidthLabel;
  }

  public static Label getMarginBottomLabel(PageSetupPanel panel) {
    return panel.marginBottomLabel;
  }

  public static Label getMarginLeftLabel(PageSetupPanel panel) {
    return panel.marginLeftLabel;
  }

  public static Label getMarginRightLabel(PageSetupPanel panel) {
    return panel.marginRightLabel;
  }

  public static Label getMarginTopLabel(PageSetupPanel panel) {
    return panel.marginTopLabel;
  }

  public static void setUnit(PageSetupPanel panel, String unit) {
    panel.unit = unit;
  }

  public static IPreferenceStore getPreferenceStore(PageSetupPanel panel) {
    return panel.preferenceStore;
  }

  public static String toFormattedKey(PageSetupPanel panel, String key) {
    // Routes to decorate, so both load and save build the same formatted key.
    return panel.decorate(key);
  }

  public static boolean isMillimetresSelected(PageSetupPanel panel) {
    return panel.isMillimetres();
  }

  private boolean isMillimetres() {
    // Any state other than inches selected counts as millimetres, including neither button
    // selected.
    if (inchesButton.getSelection()) {
      return false;
    }
    return true;
  }

  public static Convertor getConvertor(PageSetupPanel panel) {
    return panel.convertor;
  }

  public static ArrayList getControls(PageSetupPanel panel) {
    // Returns the panel's own list rather than a copy, which is how the Persistor can empty it.
    return panel.controls;
  }

  public static String getUnit(PageSetupPanel panel) {
    return panel.unit;
  }

  public static Text getPageWidthText(PageSetupPanel panel) {
    return panel.pageWidthText;
  }

  public static Text getPageHeightText(PageSetupPanel panel) {
    return panel.pageHeightText;
  }

  public static Text getMarginTopText(PageSetupPanel panel) {
    return panel.marginTopText;
  }

  public static Text getMarginBottomText(PageSetupPanel panel) {
    return panel.marginBottomText;
  }

  public static Text getMarginLeftText(PageSetupPanel panel) {
    return panel.marginLeftText;
  }

  public static Text getMarginRightText(PageSetupPanel panel) {
    return panel.marginRightText;
  }

  public static Combo getPageSizeCombo(PageSetupPanel panel) {
    return panel.pageSizeCombo;
  }

  public static NumberFormat getDefaultFormat(PageSetupPanel panel) {
    return panel.defaultFormat;
  }
}
