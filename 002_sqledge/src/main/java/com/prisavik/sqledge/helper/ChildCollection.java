/*
 * Holds a list of GuideModel children and an integer units value, and announces changes to either
 * through the public PropertyChangeSupport. Children added are marked read-only unless the
 * collection allows children, duplicate children are skipped, and units events fire only when the
 * value really changes.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChildCollection implements Serializable {

    private List children;
    private int units;

    public PropertyChangeSupport changeSupport;

    private boolean childrenAllowed;

    public static final long serialVersionUID = 1;

    public final static String CHILDREN_CHANGED_PROPERTY = "children changed";
    public final static String UNITS_CHANGED_PROPERTY = "units changed";

    public ChildCollection(boolean childrenAllowed) {
        // Units default to 2 when no type is given.
        this(childrenAllowed, 2);
    }

    public ChildCollection(boolean childrenAllowed, int type) {
        changeSupport = new PropertyChangeSupport(this);
        children = new ArrayList();
        this.childrenAllowed = childrenAllowed;

        // Units start at 0, so passing 0 fires no event; any other value fires UNITS_CHANGED with
        // old value 0, although no listener can be registered this early.
        setUnits(type);
    }

    public void addChild(GuideModel child) {
        if (!children.contains(child)) {
            child.setReadOnly(!areChildrenAllowed());
            children.add(child);
            // Add and remove events both carry null as the old value and the child as the new one,
            // so a listener must look at getChildren to tell which happened.
            changeSupport.firePropertyChange(CHILDREN_CHANGED_PROPERTY, null, child);
        }
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public List getChildren() {
        // Returns the internal list itself; changes made through it fire no events.
        return children;
    }

    public int getUnits() {
        return units;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean areChildrenAllowed() {
        return childrenAllowed;
    }

    public void onFlagChanged(boolean readOnly) {
    }

    public void removeChild(GuideModel child) {
        if (children.remove(child))
            changeSupport.firePropertyChange(CHILDREN_CHANGED_PROPERTY, null, child);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void setUnits(int newUnits) {
        if (units != newUnits) {
            int oldUnits = units;
            units = newUnits;

            changeSupport.firePropertyChange(UNITS_CHANGED_PROPERTY, oldUnits, units);
        }
    }

}
