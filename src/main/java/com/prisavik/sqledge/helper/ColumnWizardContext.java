/*
 * Two-page JFace wizard that edits the WHERE clause of a SelectQuery. addPages builds a
 * ConditionSourcePage and a SetConditionPage on the same query and window, and performFinish
 * checks the condition page's text before writing it into the query; both page fields stay null
 * until addPages has run.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

public class ColumnWizardContext extends Wizard {

    private IWorkbenchWindow window;
    private SelectQuery query;

    public ConditionSourcePage columnPage;
    public SetConditionPage conditionPage;

    public ColumnWizardContext(IWorkbenchWindow window, SelectQuery query) {
        this.window = window;
        this.query = query;
    }

    /**
     * Returning false keeps the wizard open. Example: "  where id = 1 " is trimmed and stored,
     * while "id = 1" fails the case-insensitive WHERE prefix test, shows an error and stores
     * nothing.
     */
    public boolean performFinish() {
        try {
            String sql = conditionPage.whereText.getText();
            if (!SqlStrings.isEmpty(sql))
                sql = sql.trim();
            if (!SqlStrings.isEmpty(sql) && !sql.toUpperCase().startsWith("WHERE")) {
                ErrorReporter.showError(window.getShell(), "The query condition must start with 'where'");
                return false;
            }

            IWizardPage cpage = getContainer().getCurrentPage();
            if (cpage.getName().equals(columnPage.getName())) {
                columnPage.canGoBack(true);
            }

            // Reached only after the check passed; any exception up to here is shown in a dialog
            // and finish is refused.
            query.setWhereClause(sql);
        } catch (Exception ex) {
            ErrorReporter.showError(window.getShell(), ex.getLocalizedMessage());
            return false;
        }
        return true;
    }

    public void setupWizard() {
        setWindowTitle("Create Selection Query");
        super.setDefaultPageImageDescriptor(ImageRegistry.NEW_QUERY_ICON);
    }

    public void addPages() {
        this.columnPage = new ConditionSourcePage(this, this.query, window);
        addPage(columnPage);
        this.conditionPage = new SetConditionPage(this, this.query, window);
        addPage(conditionPage);
    }
}
