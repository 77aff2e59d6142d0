/*
 * Serializable model holding SubpartHolder children and a unit count, announcing each change
 * through its PropertyChangeSupport under CHILDREN_CHANGED or UNITS_CHANGED. Adding and removing
 * both fire CHILDREN_CHANGED with a null old value and the part as new value, so a listener tells
 * them apart through getChildren.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuideContainer implements Serializable {

    static final public long serialVersionUID = 1;

    public static final String CHILDREN_CHANGED = "children changed"; //$NON-NLS-1$
    public static final String UNITS_CHANGED = "units changed"; //$NON-NLS-1$

    public PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private int units;
    private boolean fixed;
    private List children = new ArrayList();

    public GuideContainer(boolean fix) {
        this(fix, 2);
    }

    public GuideContainer(boolean fix, int u) {
        this.fixed = fix;
        // Field initializers have run, so changeSupport exists; units starts at 0, so a u of 0
        // fires nothing and the default 2 fires before any listener can be attached.
        setUnits(u);
    }

    public void addChild(SubpartHolder part) {
        if (!children.contains(part)) {
            // A child's reversed flag is the opposite of the fixed flag. Duplicates by equals are
            // ignored and fire nothing.
            part.setReversed(!isFixed());
            children.add(part);
            changeSupport.firePropertyChange(CHILDREN_CHANGED, null, part);
        }
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public List getChildren() {
        return children;
    }

    public int getUnits() {
        return units;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setReversed(boolean flag) {
    }

    public void removeChild(SubpartHolder part) {
        if (children.remove(part)) {
            changeSupport.firePropertyChange(CHILDREN_CHANGED, null, part);
        }
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void setUnits(int i) {
        if (units != i) {
            int oldUnit = units;
            units = i;
            changeSupport.firePropertyChange(UNITS_CHANGED, oldUnit, units);
        }
    }
}
