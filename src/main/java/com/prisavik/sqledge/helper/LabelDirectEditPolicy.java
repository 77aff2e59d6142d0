package com.prisavik.sqledge.helper;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ITextAwareEditPart;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.gef.ui.internal.parts.TextCellEditorEx;
import org.eclipse.gmf.runtime.notation.View;

/**
 * A simple DirectEditPolicy for executing a command on direct edit.
 * 
 */
public class LabelDirectEditPolicy
	extends DirectEditPolicy {

	/**
	 * For any edit request, this implementation runs the
	 * {@link ITextAwareEditPart#getParser() parser} to manipulate or create a
	 * command that sets the text based on the request.
	 * @param request must be a {@link DirectEditRequest DirectEditRequest}
	 * @return org.eclipse.gef.commands.Command
	 */
	public Command getDirectEditCommand(DirectEditRequest request) {
		// Exit early on TextCellEditors if value was not changed
		if(request.getCellEditor() instanceof TextCellEditorEx){
	        // TextCellEditorEx can report whether the text changed. Returning null when it has not
	        // means no command is run for an edit that changed nothing.
	        if (!((TextCellEditorEx)request.getCellEditor()).hasValueChanged())
			return null;
		}
		String value = (String)request.getCellEditor().getValue();
		// A null editor value produces no command.
		if (value == null) return null;
		ITextAwareEditPart part = (ITextAwareEditPart)getHost();
		EObjectAdapter  eObjectAdapter;
        Object model = part.getModel();
        // For a notation View, the adapter wraps the resolved semantic element and also keeps the
        // view. Any other model is cast to EObject and gets no view.
        if(model instanceof View){
            View view = (View)model;
            eObjectAdapter = new EObjectAdapterEx(ViewUtil.resolveSemanticElement(view),view);         
        }
        else
            eObjectAdapter = new EObjectAdapterEx((EObject)model,null);

		String editString = part.getParser().getEditString(eObjectAdapter, part.getParserOptions().intValue());
		// Text equal to the current edit string would change nothing, so no command is built.
		if (editString.equals(value)) return null;
		ICommand command = part.getParser()
			.getParseCommand(eObjectAdapter, value, 0);
		return new ICommandProxy(command);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	public void showCurrentEditValue(DirectEditRequest request) {
		// Only updates the label while editing. No command is created here, so the model is not
		// changed.
		String value = (String)request.getCellEditor().getValue();
		((ITextAwareEditPart)getHost()).setLabelText(value);
	}
	
	/**
	 * Caches the view object inside the adapted object.
	 */
	static class EObjectAdapterEx extends EObjectAdapter{
	    
	    private View view=null;
	    
	    public EObjectAdapterEx(EObject eObject,View view) {
	        super(eObject);
	        this.view=view;
	    }

	    public Object getAdapter(Class adapter) {
	        
	        // The base adapter's answer wins. The cached view is returned only when that lookup
	        // yields null.
	        Object result = super.getAdapter(adapter);
	        if(result!=null)
	            return result;
	        // the View class is looked up once and cached
	        Class viewClass=EObjectAdapterEx.cachedViewClass;
	        if (viewClass == null)
            {
                try
                {
                    viewClass = Class.forName("org.eclipse.gmf.runtime.notation.View");
                }
                catch (ClassNotFoundException e)
                {
                	// A missing notation class surfaces as an Error, not a checked exception.
                	throw new NoClassDefFoundError(e.getMessage());
                }
                
            	cachedViewClass = viewClass;
            }
	       
	        if (adapter.equals(viewClass)){
	            // This may be null when the adapter was built for a non-View model.
	            return view;
	        }
	        else
	            return null;
	    }
	    private static Class cachedViewClass;
	    
	}

}
