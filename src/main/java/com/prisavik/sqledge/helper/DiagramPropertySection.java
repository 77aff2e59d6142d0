package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.gmf.runtime.common.ui.services.properties.PropertiesServiceAdapterFactory;
import org.eclipse.gmf.runtime.diagram.ui.properties.internal.l10n.DiagramUIPropertiesMessages;
import org.eclipse.gmf.runtime.diagram.ui.properties.views.IReadOnlyDiagramPropertySheetPageContributor;
import org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Property section for the diagram
 */
public abstract class DiagramPropertySection extends AbstractPropertySection implements CommandStackEventListener {

	/** TabbedPropertySheetPage */
	private TabbedPropertySheetPage tabbedPage;

	/** Adapter facotry */
	public static final PropertiesServiceAdapterFactory adapterFactory = 
		new PropertiesServiceAdapterFactory();

	/** undo interval label */
	public static String undoIntervalLabel = 
		DiagramUIPropertiesMessages.AbstractPropertySection_UndoIntervalPropertyString;

	/** Selected objects */
	public List selectedObjects;
	
	/** Primary selection */
	public aS primarySelection;
	
	/** Selection adapters */
	private List selectionAdapters = new ArrayList();
	
	/** disposed */
	public boolean disposed = false;
	
	/** adapter class */
	public static Class adapterClass;

	/**
	 * Sets the input for the section.
	 * 
	 * @param part The <code>IWorkbenchPart</code>
	 * @param selection An <code>IStructuredSelection</code> of the current selection
	 */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		// The base class records the part and selection even when the early return below skips the
		// rebuild.
		super.setInput(part, selection);
		// A selection that is not structured leaves the previous lists in place.
		if (!(selection instanceof IStructuredSelection)
			|| selection.equals(getSelectedObjects())) {
			return;
		}
		
		// Both lists are replaced rather than cleared, so lists handed out earlier keep their old
		// contents. Elements without an adapter are left out, which keeps the two lists
		// index-aligned.
		selectedObjects = new ArrayList();
		selectionAdapters = new ArrayList();
		for (Iterator i = ((IStructuredSelection) selection).iterator(); i.hasNext();) {
			Object element = i.next();
			if (collectAdapter(element)) {
				selectedObjects.add(element);
			}
		}
		// With no adapters, the previous primary selection stays as it was.
		if (!selectionAdapters.isEmpty()) {
			setPrimarySelection((aS) selectionAdapters.get(0));
		}
	}
	
	/**
	 * Add it to the list of selection addapters, if applicable
	 * @param obj the selected element
	 */
	public boolean collectAdapter(Object obj) {
		aS adapter = findAdapter(obj);
		if (adapter != null) {
			getSelectionAdapters().add(adapter);
			return true;
		}
		return false;
	}

	/**
	 * Find the element adapter
	 * @param obj The selected element
	 */
	public aS findAdapter(Object obj) {
		return adaptObject(obj);
	}

	/**
	 * Extract the property adapter from
	 * the element
	 * @param part The selected element
	 */
	public aS adaptObject(Object part) {
		// Objects that are not IAdaptable give null. The class is looked up by name once and
		// cached in the static adapterClass, which all sections share.
		if (part instanceof IAdaptable) {
			IAdaptable pa = (IAdaptable) part;
			Class cls = adapterClass;
			if (cls == null) {
				try {
					cls = Class.forName("com.prisavik.sqledge.helper.aS");
				} catch (ClassNotFoundException e) {
					// A missing class is rethrown as an Error, not returned as null.
					throw new NoClassDefFoundError(e.getMessage());
				}
				adapterClass = cls;
			}
			return (aS) pa.getAdapter(cls);
		}

		return null;
	}
	
	/**
	 * Execute the command from the global command stack
	 * @param command The Command
	 */
	public void executeCommand(Command command) {
		CommandStack commandStack = CommandStackHolder.getCommandStack();
		// With no command stack registered, the command is silently dropped.
		if (commandStack == null) {
			return;
		}
		commandStack.execute(command);
	}

	/**
	 * Return the current selection, which is the list of selected objects
	 * @return List
	 */
	public List getSelectedObjects() {
		return selectedObjects;
	}

	/**
	 * Called when this Section is about to be hidden
	 */
	public void aboutToBeHidden() {
		super.aboutToBeHidden();
		// Clears the listener held by CommandStackHolder while this section is hidden.
		// aboutToBeShown registers it again.
		CommandStackHolder.setStackListener((CommandStackEventListener) null);
	}

	/**
	 * Called when this section is about to be shown
	 */
	public void aboutToBeShown() {
		super.aboutToBeShown();
		CommandStackHolder.setStackListener(this);
	}

	/**
	 * Called when this section is disposed
	 */
	public void dispose() {
		super.dispose();
		// stackChanged checks this flag, so events that arrive after dispose are ignored.
		this.disposed = true;
	}

	/** Get first selected object */
	public Object getFirstSelectedObject() {
		return (getSelectedObjects() == null || getSelectedObjects().isEmpty()) ?
			null : getSelectedObjects().get(0);
	}

	/**
	 * Get the primary selection in terms of element adapter
	 * @return aS
	 */
	public aS getPrimarySelection() {
		return primarySelection;
	}

	/**
	 * Set the primary selection by element adapter
	 * @param primarySelection : the new primary selection
	 */
	public void setPrimarySelection(aS primarySelection) {
		this.primarySelection = primarySelection;
	}

	/**
	 * Get the selection adapters list
	 * @return List
	 */
	public List getSelectionAdapters() {
		return selectionAdapters;
	}

	/**
	 * If this section is disposed, then it is not being used
	 * to show properties of anything and no handlers should fire
	 * @return boolean
	 */
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Overrides the superclass's implementation to retrieve the 
	 * TabbedPropertyPage pointer
	 * @param parent The composite parent
	 * @param aTabbedPropertySheetPage the TabbedPropertySheetPage 
	 */				
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		this.tabbedPage = aTabbedPropertySheetPage;				
	}
	
	/** 
	 * Determines if the diagram is in read-only mode
	 * @return boolean
	 */
	public boolean isReadOnly() {
		if (tabbedPage instanceof PropertiesBrowserPage
				&& ((PropertiesBrowserPage) tabbedPage).getContributor() instanceof IReadOnlyDiagramPropertySheetPageContributor) {
			return true;
		}
		return false;
	}

	/** 
	 * Helper method to determine what size should a label be
	 * @param parent the Composite
	 * @param labels the array of al labels
	 */
	public int computeLabelWidth(Composite parent, String labels[]) {
		// The minimum width is 85 pixels, and each label gets the width of "XXX" as padding. For
		// example, a 120 px label with 24 px padding gives 144.
		int labelWidth = 85;
		GC gc = new GC(parent);
		int spaceWidth = gc.textExtent("XXX").x; //$NON-NLS-1$
		for (int i = 0; i < labels.length; i++) {
			int width = gc.textExtent(labels[i]).x;
			if ((width + spaceWidth) > labelWidth) {
				labelWidth = width + spaceWidth;
			}
		}
		// The GC holds a native resource and must be released here.
		gc.dispose();
		return labelWidth;
	}
	
	/**
	 * Suscribe for command stack changes
	 * @param event The command stack event
	 */
	public void stackChanged(CommandStackEvent event) {
		if (isDisposed()) {
			return;
		}
		int eventDetail = event.getDetail();
		// Refreshes only after execute, redo or undo has finished; pre-events are ignored.
		if (eventDetail == CommandStack.POST_EXECUTE
			|| eventDetail == CommandStack.POST_REDO
			|| eventDetail == CommandStack.POST_UNDO) {

			refresh();
		}
	}	
}
