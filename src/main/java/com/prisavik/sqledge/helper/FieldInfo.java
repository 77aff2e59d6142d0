package com.prisavik.sqledge.helper;

/**
 * Mutable column description. The fields are public, so the setters are not the only way to change
 * state.
 */
public class FieldInfo {
    public String name;
    /**
     * Has no setter; it changes only by direct field access.
     */
    public boolean required;
    public boolean selected;
    public boolean indexed;
    public String typeName;
    public String comment;
    public String defaultValue;
    
    /**
     * dataType is stored as typeName. selected and indexed start false, and comment and
     * defaultValue stay null until set.
     */
    public FieldInfo(String name, boolean required, String dataType) {
        super();
        this.name = name;
        this.required = required;
        this.typeName = dataType;
        selected = false;
        indexed = false;
    }
    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    /**
     * @return Returns the required.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * @return Returns the type name.
     */
    public String getTypeName() {
        return typeName;
    }
    /**
     * @param selected The selected to set.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    /**
     * @return Returns the selected.
     */
    public boolean isSelected() {
        return selected;
    }
    /**
     * @param indexed The indexed to set.
     */
    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }
    /**
     * @return Returns the indexed.
     */
    public boolean isIndexed() {
        return indexed;
    }
    /**
     * @param comment The comment to set.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
    /**
     * @return Returns the comment.
     */
    public String getComment() {
        return comment;
    }
    /**
     * @param defaultValue The defaultValue to set.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    /**
     * @return Returns the defaultValue.
     */
    public String getDefaultValue() {
        return defaultValue;
    }
}
