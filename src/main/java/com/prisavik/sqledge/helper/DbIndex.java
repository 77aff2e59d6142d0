/*
 * Holds one database index: its name, unique and primary-key flags, and an ordered list of
 * ObjectDescriptor columns whose getTable() value serves as each column's name. The comma-joined
 * column text is built from that list on first use and cached, and describe, matchesIndex and
 * getAttribute all read it through getColumnText. formatValues pairs each column name with a value
 * looked up in a DbContext, while the changed flag simply records edits for callers.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

/* Encapsulate index information */
public class DbIndex {

    private String name = "";
    private boolean unique = false;
    private boolean primaryKey = false;
    private List  columns = new ArrayList();
    private String columnText = ""; // comma separated column names
    /**
     * Once true, getColumnText returns columnText as it stands, whether it was built from the
     * columns or set directly.
     */
    private boolean textComputed = false;

    // determine whether this entry has been edited
    private boolean changed = false;

    /**
     *  Creates an index entry for the given columns.
     *
     */
    public DbIndex(String name, boolean unique, boolean primary, List columns) {
        this.name = name == null ? "":name;
        this.unique = unique;
        this.primaryKey = primary;
        // The list is kept by reference and may be null; addColumn copes with that, but the other
        // column methods call columns.size() and need a list.
        this.columns = columns;
        changed = false;
    }
    public void addColumn(ObjectDescriptor coldesc) {
        if (this.columns == null)
            this.columns = new ArrayList();
        // The cached column text is not reset here, so a column added after the first
        // getColumnText call does not appear in it.
        this.columns.add(coldesc);
    }
    public String getName() {
        return name;
    }
    public boolean isUnique() {
        return unique;
    }
    public boolean isPrimaryKey() {
        return primaryKey;
    }
    public List getColumns() {
        return columns;
    }

    // get text representation of columns
    public String getColumnText() {
        if (!textComputed) {
            computeColumnText();
        }
        return columnText;
    }

    private void computeColumnText() {
        // The flag is set before building, so even an empty result is kept; columns named A and B
        // give "A, B", and no columns give "".
        textComputed = true;
        StringBuffer sb = new StringBuffer(columns.size()*30);
        ObjectDescriptor od = null;
        for (int i=0; i < columns.size(); i++) {
            od = (ObjectDescriptor)columns.get(i);
            if (i > 0) sb.append(", ");
            sb.append(od.getTable());
        }
        columnText = (sb.length()==0)? "":sb.toString();
    }

    public String describe() {
        // describe this index
        StringBuffer desc = new StringBuffer();
        desc.append(getName()).append(" [").append(getColumnText()).append("]");
        return desc.toString();
    }

    /**
     * Name and column text are both compared case-sensitively and the flags are ignored; a null
     * idx throws NullPointerException.
     */
    public boolean matchesIndex(DbIndex idx) {
        // determine whether this uniquely identifies the same as given index
        if (this.name.equals(idx.getName()) && this.getColumnText().equals(idx.getColumnText()))
            return true;
        return false;
    }

    // get a particular field value
    public String getAttribute(int colno) {
        if (colno == 0)
            return getName();
        else if (colno == 1)
            return getColumnText();
        else if (colno == 2) {
            // Primary key is tested first, so an index that is both primary and unique reports
            // "primary key".
            if (primaryKey) 
                return "primary key";
            else if (unique) 
            	return "unique index";
            else 
                return "non-unique index";
        } 
        else return "";
    }

    /**
     * Format array values using entry in DbContext object.
     */
    public String formatValues(DbContext context, int startIndex) {
        StringBuffer sb = new StringBuffer(30*this.columns.size());
        ObjectDescriptor colod = null;
        Object vobj = null;

        // Each column name is the key for context.getValue at row startIndex and, lowercased, the
        // label; a null value prints as empty, so columns ID and CODE might give "id=7, code=".
        for (int i=0; i < this.columns.size(); i++) {
            if (i > 0) sb.append(", ");
            colod = (ObjectDescriptor)this.columns.get(i);
            vobj = context.getValue(colod.getTable(), startIndex);
            sb.append(colod.getTable().toLowerCase()).append("=");
            sb.append(vobj == null ?"":vobj.toString());
        }

        return sb.toString();
    }

    public List getColumnNames() {
        List collist = new ArrayList(this.columns.size());
        for (int i=0; i < this.columns.size(); i++) {
            collist.add(((ObjectDescriptor)this.columns.get(i)).getTable());
        }
        return collist;
    }

    /**
     * Determine whether array contains particular column name.
     */
    public boolean hasColumn(String colName) {
        // Matching here ignores case, unlike matchesIndex.
        for (int i=0; i < this.columns.size(); i++) {
            if (colName.equalsIgnoreCase(((ObjectDescriptor)this.columns.get(i)).getTable())) {
                return true;
            }
        }
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setColumnText(String columnText) {
        this.columnText = columnText;
        // Marking the text as computed stops a later getColumnText from rebuilding it over this
        // value.
        this.textComputed = true;
    }
    public void setPrimaryKey(boolean primary) {
        this.primaryKey = primary;
    }
    public void setUnique(boolean isUnique) {
        this.unique = isUnique;
    }
    public boolean isChanged() {
        return this.changed;
    }

    /**
     * Set changed flag to indicate whether the values are modified.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

}
