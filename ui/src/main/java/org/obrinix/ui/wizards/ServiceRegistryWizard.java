/*
 * Drives a three-page wizard that publishes a stored process as a service in the registry and then
 * classifies it. The pages write their choices into this wizard through setProcess,
 * setInRegistryName, setInRegistryOrg and setClassifications. performFinish calls
 * publishToRegistry unless the process already has a registry name and organization, and then
 * calls classifyService. publishToRegistry pairs the registry publish with a database update and
 * undoes the publish if the update fails. It also copies the new names into the in-memory process,
 * which classifyService then uses to find the service.
 */
package org.obrinix.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.PropertyStep;
import org.obrinix.metadb.model.Step;
import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.ui.ObrinixUIActivator;
import org.obrinix.utils.ObrinixLogger;

/**
 * Wizard that publishes a process stored in the database to the
 * service registry and classifies the published service.
 */

public class ServiceRegistryWizard extends Wizard  {
	
	//The process selected for registration	
	private org.obrinix.metadb.model.Process 			process					= null;
	//There will be the decision if I must PUBLISH or UPDATE the process metadata
	private boolean             publishedInRegistry     = false;
	
	//The parameters selected from pages
	private String				inRegistryName		    = null;
	private String				inRegistryOrg			= null;
	
	private SelectProcessFromDBPage       selectProcessFromDBPage;
	private ProcessNameAndOrganizationPage     processNameAndOrganizationPage;
	private ClassificationPage                 classificationPage;
	
	/**
	 * Entries of the form scheme;value, split in classifyService; null until a page sets them.
	 */
	private List<String> classifications = null;
	
	private ISelection selection;
	
	
	/**
	 * Constructor for ServiceRegistryWizard.
	 */
	public ServiceRegistryWizard() {
		super();
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Adding the pages to the wizard.
	 */
	@Override
	public final void addPages() {
		try{
			super.addPages();

			selectProcessFromDBPage = new SelectProcessFromDBPage(selection);
			
			processNameAndOrganizationPage = new ProcessNameAndOrganizationPage(selection);
			
			classificationPage = new ClassificationPage(selection);
						
			// Pages appear in this order: choose the process, then the registry name and
			// organization, then the classifications.
			addPage(selectProcessFromDBPage);
			addPage(processNameAndOrganizationPage);
			addPage(classificationPage);
		}
		catch(Exception x){
			reportError(x);
		}
	}
	
	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. We will create an operation and run it
	 * using wizard as execution context.
	 */
	public boolean performFinish() {
		try {
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws InvocationTargetException {
					
					// A failure is thrown, so that Finish reports it and the wizard stays open; a
					// published process is not published again when Finish is pressed once more.
					if(!ServiceRegistryWizard.this.publishedInRegistry)
						ServiceRegistryWizard.this.publishedInRegistry = ServiceRegistryWizard.this.publishToRegistry();
					if(!ServiceRegistryWizard.this.publishedInRegistry)
						throw new InvocationTargetException(null, "The process could not be published in the registry");
					
					if(!ServiceRegistryWizard.this.classifyService())
						throw new InvocationTargetException(null, "The service could not be classified in the registry");
				}
			};
			// fork false runs the operation in the UI thread, so the registry and database calls
			// block the dialog while they run. cancelable true only shows a cancel button, since
			// execute never checks the monitor.
			getContainer().run(false, true, op);
			
			MessageDialog.openInformation(getShell(),"Obrinix","Business Registry Configuration Finished");
			
			return true;
		} catch (InvocationTargetException x) {
			reportError(x);
			return false;
		} catch (InterruptedException x) {
			reportError(x);
			return false;
		}
	}

	/**
	 * Only enables the progress monitor; the selection is not used.
	 */
	public final void init(IWorkbench workbench, IStructuredSelection selectionParam) {
		setNeedsProgressMonitor(true);
	}
	
	private void reportError(Exception x){
		ErrorDialog.openError(
				getShell(),
				"Error",
				"Error in Creating New Project",
				makeStatus(x)
		);
	}
	
	public static IStatus makeStatus(Exception x) {
		// Only the exception's message is used and no throwable is attached, so the error dialog
		// shows no stack trace.
		return new Status(IStatus.ERROR, "org.obrinix.ui", IStatus.ERROR, x.getMessage(), null);
	}
	
	public org.obrinix.metadb.model.Process getProcess() {
		return this.process;
	}
	
	public void setProcess(org.obrinix.metadb.model.Process process) {
		this.process = process;
		// Published means both the registry name and organization are stored on the process. A
		// null process, or one with either field null, counts as unpublished and is published on
		// Finish.
		this.publishedInRegistry = (process != null && process.getUddiName() != null && process.getUddiOrg() != null);
		
	}
	
	public String getInRegistryName() {
		return inRegistryName;
	}
	
	public void setInRegistryName(String inRegistryName) {
		this.inRegistryName = inRegistryName;
	}
	
	public String getInRegistryOrg() {
		return inRegistryOrg;
	}
	
	public void setInRegistryOrg(String inRegistryOrg) {
		this.inRegistryOrg = inRegistryOrg;
	}
	
	
	
	/**
	 * @return Returns the classifications.
	 */
	public List<String> getClassifications() {
		return classifications;
	}
	/**
	 * @param classifications The classifications to set.
	 */
	public void setClassifications(List<String> classifications) {
		this.classifications = classifications;
	}
	
	/**
	 * Publishes a new service named inRegistryName under the organization named inRegistryOrg,
	 * then stores both names on the process row. It returns true only if both the registry and the
	 * database succeed. The process is reloaded by id in a new session so its steps can be read.
	 */
	public boolean publishToRegistry(){
		Session session = null;
		Transaction tx = null;
		IServiceRegistry serviceRegistry = null;
		boolean registryOk = false;
		boolean databaseOk = false;
		Organization uddiOrg = null;
		Service serviceInRegistry = null;
		try{
			session = ObrinixUIActivator.getDefault().getSessionFactory().openSession();
			tx = session.beginTransaction();
			serviceRegistry = ObrinixUIActivator.getDefault().getServiceRegistry();
			serviceRegistry.initRegistry();
			org.obrinix.metadb.model.Process aProcess = AuditDBUtils.getProcessById(session,this.getProcess().getIdProcess());
			
			uddiOrg = serviceRegistry.getOrganizationByName(this.getInRegistryOrg());

			String description = "Description for " + this.getInRegistryName();
			
			serviceInRegistry = 
					ObrinixUIActivator.getDefault().
											getServiceRegistry().
											newService(this.getInRegistryName(), 
												description);

			
			List<ServiceBinding> bindings = new ArrayList<ServiceBinding>();
			String uri = null;
			//Let's get the Uri from the start step
			for(Step step : aProcess.getSteps()){
				if(step.isIsStart()){
					for(PropertyStep propStep : step.getPropertySteps()){
						if(propStep.getProperty().getCode().equalsIgnoreCase("Uri")){
							uri = propStep.getProperty().getValue(); 
							if(uri != null && uri.trim().length() > 0){
								ServiceBinding binding = 
									serviceRegistry.newServiceBinding(this.getInRegistryName(), uri);
								bindings.add(binding);
							}
						}
					}
				}
			}
			
			serviceInRegistry = serviceRegistry.publishService(uddiOrg, serviceInRegistry, bindings);
			
			registryOk = true;
			
			// Both copies are updated: aProcess for the database, and the wizard's process so
			// classifyService can find the new service during the same Finish.
			aProcess.setUddiName(this.getInRegistryName());
			aProcess.setUddiOrg(this.getInRegistryOrg());
			this.getProcess().setUddiName(this.getInRegistryName());
			this.getProcess().setUddiOrg(this.getInRegistryOrg());
				
				AuditDBUtils.genericStore(session, aProcess);
				
				session.flush();
				
			tx.commit();
			
			databaseOk = true;
			
		}
		catch(Throwable t){
			// Only a publish that succeeded before the database step failed needs undoing.
			// Deleting it keeps the registry from holding a service the database does not record.
			if(registryOk == true && databaseOk == false){
				//Let's try to rollback the published service
				try{
					serviceRegistry.deleteService(uddiOrg,serviceInRegistry);
				}catch(Exception e){
					ObrinixLogger.error("org.obrinix.ui", e.getMessage(),e);
			
				}
				
			}
			if(tx != null && tx.isActive())
				tx.rollback();
			ObrinixLogger.error("org.obrinix.ui", t.getMessage(),t);
			return false;
		}
		finally{
			
			if(session != null && session.isOpen())
					session.close();
			
			if(serviceRegistry != null)
				serviceRegistry.finalizeRegistry();
		}
		return true;
		
	}
	
	/**
	 * Finds the service by the process's stored organization and service names, removes every
	 * existing classification, then adds one per entry. Each entry is split on semicolons:
	 * Retail;Shoes gives scheme Retail and value Shoes, and any further parts are ignored. An
	 * entry without a semicolon throws and returns false, by which point the old classifications
	 * are already removed.
	 */
	public boolean classifyService(){
		
		IServiceRegistry serviceRegistry = null;
		try{
			
			serviceRegistry = ObrinixUIActivator.getDefault().getServiceRegistry();
			serviceRegistry.initRegistry();
			
			serviceRegistry.getOrganizationByName(this.getProcess().getUddiOrg());
			
			Service serviceInRegistry = serviceRegistry.getServiceByOrganizationNameAndServiceName(this.getProcess().getUddiOrg(), this.getProcess().getUddiName());

			//Now let's remove all classification
			serviceRegistry.removeAllClassificationForService(serviceInRegistry);
			
			//Each classification is "scheme;value"
			String[] taxValue = null;
			ClassificationScheme cScheme = null;
			for(String clsString : this.classifications){
				taxValue = clsString.split(";");
				cScheme = serviceRegistry.getClassificationSchemeByName(taxValue[0]);
				serviceRegistry.classifyServiceByTaxonomy(serviceInRegistry, cScheme , taxValue[1]);
			}
		}
		catch(Throwable t){
			ObrinixLogger.error("org.obrinix.ui", t.getMessage(),t);
			serviceRegistry.finalizeRegistry();
			return false;
		}
		// The registry is finalized on both the success and the failure path.
		serviceRegistry.finalizeRegistry();
		return true;		
	}

	/**
	 * @return Returns the publishedInRegistry.
	 */
	public boolean isPublishedInRegistry() {
		return publishedInRegistry;
	}
	/**
	 * @param publishedInRegistry The publishedInRegistry to set.
	 */
	public void setPublishedInRegistry(boolean publishedInRegistry) {
		this.publishedInRegistry = publishedInRegistry;
	}
	
}
