// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the widgets of the page setup panel. The paper size and margin groups span the panel
 * and hold rows of label, field, filler, label, field.
 */
public class PageSetupWidgetFactory {

	public static Group createGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(2, true));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	public static Group createGroupPaperSize(Composite parent, String text) {
		return createWideGroup(parent, text);
	}

	public static Group createGroupMargin(Composite parent, String text) {
		return createWideGroup(parent, text);
	}

	private static Group createWideGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(5, false));
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		group.setLayoutData(data);
		return group;
	}

	public static Button createRadioButton(Group group, String text) {
		Button button = new Button(group, SWT.RADIO);
		button.setText(text);
		return button;
	}

	public static Button createRadioButtonInches(Group group, String text) {
		return createRadioButton(group, text);
	}

	public static Button createRadioButtonMillim(Group group, String text) {
		return createRadioButton(group, text);
	}

	public static Label createLabel(Group group, String text) {
		Label label = new Label(group, SWT.NONE);
		label.setText(text);
		return label;
	}

	public static Label createLabelFiller(Group group) {
		Label label = new Label(group, SWT.NONE);
		GridData data = new GridData();
		data.widthHint = 20;
		label.setLayoutData(data);
		return label;
	}

	/**
	 * The page size combo lists the names of PageSetupPageType.pages in their order.
	 */
	public static Combo createComboSize(Group group) {
		Combo combo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (int i = 0; i < PageSetupPageType.pages.length; i++)
			combo.add(PageSetupPageType.pages[i].getName());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		combo.setLayoutData(data);
		return combo;
	}

	public static Text createTextWidth(Group group) {
		return createText(group);
	}

	public static Text createTextHeight(Group group) {
		return createText(group);
	}

	public static Text createTextMargin(Group group) {
		return createText(group);
	}

	private static Text createText(Group group) {
		Text text = new Text(group, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 60;
		text.setLayoutData(data);
		return text;
	}
}
