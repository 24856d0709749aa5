/*
 * Lists the processes read from the metadata database in a three-column table so the user can pick
 * one for the enclosing ServiceRegistryWizard, or remove an already published one from the service
 * registry. Selecting a row passes its Process to the wizard through setProcess and marks the page
 * complete. The context menu action reads that same wizard state. It deletes the registry entry,
 * clears the stored registry name and organization, and reloads the table from the database. Both
 * paths go through the wiz field, so setWizard must have received a ServiceRegistryWizard before
 * any row is selected.
 */
package org.obrinix.ui.wizards;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.ui.ObrinixUIActivator;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.utils.ObrinixLogger;

public class SelectProcessFromDBPage extends WizardPage {

	private SashForm	internalSash 		= null;

	private Table       tableProcess        = null;
	
	private TableViewer tbvProcess 			= null;
	
	//This is a list of all org.obrinix.metadb.model.Process
	private List<org.obrinix.metadb.model.Process> theProcesses		= null;
	
	private ISelection selection;
	
	/**
	 * Typed reference to the owning wizard, filled by setWizard. The selection listener and the
	 * context menu both read and write the chosen process through it.
	 */
	private ServiceRegistryWizard wiz = null;
	
	@Override
	public void setWizard(IWizard newWizard){
		// The cast throws ClassCastException if this page is added to any other kind of wizard.
		wiz = (ServiceRegistryWizard)newWizard;
		super.setWizard(newWizard);
	}

	/**
	 * Constructor for SelectProcessFromDBPage.
	 * @param selectionParam
	 */
	public SelectProcessFromDBPage(ISelection selectionParam) {
		super("Select Process Page",
			  "Select a Process to configure In Registry from List",
			  ObrinixUIActivator.getImageDescriptor("icons" + File.separator + "obrinix_logo.jpg"));
		this.setDescription("Select the process you want to configure in business process");
		this.selection = selectionParam;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public final void createControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();		
		mainComposite.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);		
		mainComposite.setLayoutData(gd);

		createPageContent(mainComposite);

		setControl(mainComposite);
		// Starts incomplete so the wizard cannot advance or finish until a row has been selected.
		setPageComplete(false);
	}
	
	
	public final void createPageContent(Composite parent){

		this.internalSash = new SashForm(parent, SWT.FLAT | SWT.VERTICAL);
		this.internalSash.setLayoutData(new GridData(GridData.FILL_BOTH));

		//Taking all the processes stored...
		theProcesses = retrieveProcessesFromDb();
		
		// MULTI lets several rows be highlighted, but the listener below passes only the item
		// carried by each event, so the wizard holds one process at a time.
		this.tableProcess		= new Table(internalSash, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

		this.tableProcess.setLinesVisible(true);
		this.tableProcess.setHeaderVisible(true);

		//Here we define the columns to draw in the table	
		
		TableColumn column = null;
		
		column = new TableColumn(this.tableProcess, SWT.LEFT);
		column.setText("Name");
		column.setWidth(200);

		column = new TableColumn(this.tableProcess, SWT.LEFT);
		column.setText("Ver.");
		column.setWidth(50);
		
				
		column = new TableColumn(this.tableProcess, SWT.LEFT);
		column.setText("Published");
		column.setWidth(50);
				
		this.tableProcess.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.tbvProcess = new TableViewer(this.tableProcess);
		this.tbvProcess.setContentProvider(new ProcessContentProvider());			
		this.tbvProcess.setLabelProvider(new ProcessLabelProvider());			

		// Input the table viewer with objects to show
		this.tbvProcess.setInput(this.theProcesses);
		
		//Selecting a process passes it to the wizard
		final SelectProcessFromDBPage thisPage = this;
		
		this.tableProcess.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent ev) {
				
				System.out.println("ev.data" + ev.item.getData().getClass().getName());
				
				
				// TableViewer keeps each row's element as the item's data, so this is a Process
				// from the list. setProcess also recomputes whether it is already published. That
				// decides whether Finish publishes it and whether the remove action does anything.
				thisPage.wiz.setProcess((org.obrinix.metadb.model.Process)ev.item.getData());
				
				
				thisPage.setPageComplete(true);
			};
			
			public void widgetSelected(SelectionEvent ev){
				// A single click is handled like a double click or Enter, so every selection
				// change updates the wizard.
				widgetDefaultSelected(ev);
				
			}
			});
		
	
		
		createContextMenu(this.tbvProcess.getControl());
	}

	private void createContextMenu(Control menuControl) {
		
		MenuManager menuMgr = new MenuManager( " ServiceRegistry");		
		
		final SelectProcessFromDBPage thisPage = this;
		Action ac = new Action(" Remove From Registry "){
			public void run(){
				if(thisPage.wiz.getProcess() != null && thisPage.wiz.isPublishedInRegistry()){
					//Let's remove this from registry
					if(SelectProcessFromDBPage.this.removeFromServiceRegistry(thisPage.wiz.getProcess())){
						// On success the list is read again from the database, so the Published
						// column shows No for the removed process. The wizard's process is cleared
						// and the page made incomplete, forcing a new choice. On failure the error
						// is only logged and the view stays as it was.
						thisPage.tbvProcess.setInput(SelectProcessFromDBPage.this.retrieveProcessesFromDb());
						thisPage.wiz.setProcess(null);
						thisPage.setPageComplete(false);
						
					}
					
				}
			}
			
		};
		menuMgr.add( ac );
		Menu menu = menuMgr.createContextMenu( menuControl );
		
		menuControl.setMenu( menu );
		
	}
	
	/**
	 * Returns true only if the registry delete and the database update both succeed. The process
	 * is reloaded by id in a new session, so the stored values, not the wizard's copy, locate the
	 * organization and service. The two stores do not share a transaction, so the registry is
	 * changed first. If the commit then fails, the service is published again with its saved
	 * bindings.
	 */
	public boolean removeFromServiceRegistry(org.obrinix.metadb.model.Process process){
		Session session = null;
		Transaction tx = null;
		IServiceRegistry serviceRegistry = null;
		boolean registryOk = false;
		boolean databaseOk = false;
		Organization uddiOrg = null;
		Service serviceInRegistry = null;
		List<ServiceBinding> bindings = new ArrayList<ServiceBinding>(); 
		try{
			session = ObrinixUIActivator.getDefault().getSessionFactory().openSession();
			tx = session.beginTransaction();
			serviceRegistry = ObrinixUIActivator.getDefault().getServiceRegistry();
			serviceRegistry.initRegistry();
			org.obrinix.metadb.model.Process aProcess = AuditDBUtils.getProcessById(session,process.getIdProcess());
			
			uddiOrg = serviceRegistry.getOrganizationByName(aProcess.getUddiOrg());
			serviceInRegistry = serviceRegistry.getServiceByOrganizationAndServiceName(uddiOrg, aProcess.getUddiName());
			serviceRegistry.deleteService(uddiOrg, serviceInRegistry);
			
			//Keep track of the bindings in the case we fail to update the 
			//database after removing the service
			bindings.addAll(serviceInRegistry.getServiceBindings());
		
			registryOk = true;
			
			// aProcess was loaded in this session, so Hibernate's dirty checking writes these
			// nulls at flush without an explicit save.
			aProcess.setUddiName(null);
			aProcess.setUddiOrg(null);
			
			session.flush();
			
			tx.commit();
			
			databaseOk = true;
		}
		catch(Throwable t){
			// This combination means the service is already gone from the registry while the row
			// still names it. It is the only case that needs compensating. A failure before the
			// delete leaves both stores as they were once the transaction is rolled back.
			if(registryOk == true && databaseOk == false){
				//Let's try to publish the removed service again
				try{
					serviceInRegistry = serviceRegistry.publishService(uddiOrg, serviceInRegistry, bindings);
				}catch(Exception e){
					ObrinixLogger.error("org.obrinix.ui", e.getMessage(),e);
			
				}
			}
			if(tx != null && tx.isActive())
				tx.rollback();
			ObrinixLogger.error("org.obrinix.ui", t.getMessage(),t);
			return false;
		}
		finally
		{
			if(session != null && session.isOpen())
				session.close();
			if(serviceRegistry != null)
				serviceRegistry.finalizeRegistry();
		}
		
		return true;

	}
	
	@SuppressWarnings("unchecked")
	public List<org.obrinix.metadb.model.Process> retrieveProcessesFromDb(){
		return (List<org.obrinix.metadb.model.Process>)MetaDBHelper.doExecuteNoTx(new IMetaDBCommand(){
			
			public Object execute(Session session) throws Throwable{
				return AuditDBUtils.getAllProcesses(session); 
			}
		});		
	}
	
	
	//Inner classes for Table
	public class ProcessContentProvider implements IStructuredContentProvider{
		//This method aren't used but implemented for the interface
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput){}
		public void dispose(){}
		
		@SuppressWarnings("unchecked")
		public Object[] getElements(Object element){
			Collection<org.obrinix.metadb.model.Process> c = (Collection<org.obrinix.metadb.model.Process>)element;
			return c.toArray();
		}
	}

	public class ProcessLabelProvider implements ITableLabelProvider{

		public void addListener(ILabelProviderListener listener){}

		public void dispose(){}

		public boolean isLabelProperty(Object element, String property){
			return false;
		}	
		
		public void removeListener(ILabelProviderListener listener){}
		
		public Image getColumnImage(Object element, int column_index){
			return null;
		}
		
		/**
		 * Column 0 is the name via String.valueOf, so a null name shows the text null. Column 1 is
		 * the version, or empty when it is null. Column 2 shows Yes only when both the registry
		 * organization and name are set, the same rule setProcess uses. For example, an
		 * organization with a null name shows No. Any other element type or column index yields an
		 * empty string.
		 */
		public String getColumnText(Object element, int column_index)
		{ 
			if (element instanceof org.obrinix.metadb.model.Process)
			{
				if (column_index == 0)
				{
					return String.valueOf((( org.obrinix.metadb.model.Process) element).getName());

				} 
				else if (column_index == 1){
					return String.valueOf((( org.obrinix.metadb.model.Process) element).getProcessVersion() != null ? (( org.obrinix.metadb.model.Process) element).getProcessVersion():"");

				} 
				else if (column_index == 2){
					return (((org.obrinix.metadb.model.Process) element).getUddiOrg() != null 
							&& ((org.obrinix.metadb.model.Process) element).getUddiName() != null)?"Yes":"No";

				}


			}
			return "";
		}
		
	}


	
}
