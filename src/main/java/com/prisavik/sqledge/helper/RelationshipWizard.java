/*
 * Drives a three-page wizard for editing a relationship between tables. The master-table,
 * detail-table and column-mapping pages all receive the same relation model and connection
 * registry. addPages must run before performFinish, which asks the column-mapping page to validate
 * and lets the wizard finish only if that passes.
 */
package com.prisavik.sqledge.helper;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Wizard により、テーブル間の関係を編集させる。
 * MasterTablePage、DetailTablePage、ColumnMappingPageから構成される。
 */
public class RelationshipWizard extends Wizard {
	
	private TableRelation model;
	private ConnectionRegistry database;
	private List tables;
	public MasterTablePage columnsPage;
	public DetailTablePage relationshipPage;
	/**
	 * Holds the column-mapping page despite its name; it stays null until addPages runs.
	 */
	public ColumnMappingPage indexPage;
	private Map columnMap;
	
	/**
	 * コンストラクタ
	 */
	public RelationshipWizard(IWorkbenchWindow workbench, ConnectionRegistry db, TableRelation model,
			List tables, Map columnMap) {
		this.model = model;
		this.database = db;
		this.tables = tables;
		this.columnMap = columnMap;
	}
	
	/**
	 * [終了]
	 * ColumnMappingPage で入力済みのデータにエラーがないか確認する。
	 */
	public boolean performFinish() {
		// Passing true makes the page validate; on an error it shows the message and returns
		// false, which keeps the wizard open.
		return this.indexPage.canGoBack(true);
	}
	
	// ウィンドウタイトルを設定する。
	public void updateWindowTitle() {
		// A deferred relation is titled as new; any other is titled as an edit.
		if (this.model.isDeferred()) {
			setWindowTitle("New Table Relationship");
		} else {
			setWindowTitle("Edit Table Relationship");
		}
		super.setDefaultPageImageDescriptor(ImageRegistry.WIZARD_ICON);
	}

	/**
	 * 各 Page を Wizard に登録し、各ページの初期化を行う。
	 */
	public void addPages() {
		this.columnsPage = new MasterTablePage(this, this.database, this.model, this.columnMap);
		super.addPage(this.columnsPage);
		this.relationshipPage = new DetailTablePage(this, this.database, this.model, this.columnMap);
		super.addPage(this.relationshipPage);
		this.indexPage = new ColumnMappingPage(this, this.database, this.model,
				this.tables);
		super.addPage(this.indexPage);
		setNeedsProgressMonitor(true);
	}
}
