/*
 * Lets the user configure an iter for a BPMN diagram by choosing a first process among the
 * diagram's pools and a set of observable attributes that identify it, stored as an "im.iter"
 * EAnnotation on the diagram. The constructor reads each pool's "imobsattribute" artifact
 * annotations, keeps as candidates only the attribute ids that every pool shares, and reloads any
 * existing iter annotation. createDialogArea builds the widgets from that state, and the combo,
 * add-button and Delete-key handlers mark the shared iterStatus field as "To Save". okPressed
 * validates the choices, replaces the annotation and marks the status "Configured", while
 * buttonPressed asks for confirmation before closing unless the status is "Configured".
 */
package org.obrinix.ui.dialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.stp.bpmn.Artifact;
import org.eclipse.stp.bpmn.BpmnDiagram;
import org.eclipse.stp.bpmn.Pool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.obrinix.ui.ObrinixUIActivator;
import org.obrinix.ui.view.ObservableAttributeTreeElement;

/**
 * The constructor, the widget listeners and okPressed all share these fields, and iterStatus
 * drives both the save check and the close confirmation.
 */
public class ConfigureIterDialog extends ObrinixTitleAreaDialog {

    private Composite aComposite = null;

	private CLabel iterStatusLabel = null;
	private CLabel iterStatusLabelTextField = null;

	private CLabel iterTypeNameLabel = null;
	private Text iterTypeNameTextField = null;

	private CLabel iterFirstProcessLabel = null;
	private CCombo iterFirstProcessCombo = null;

	private CLabel ruleExpressionLabel = null;
    private Text ruleExpressionTextArea = null;

	private SashForm internalSash = null;
	private SashForm sashAttributes = null;
	private SashForm sashRuleIterType = null;

	private Table tableAttributesForIterType = null;
	private TableViewer tbvAttributesForIterType = null;

	private Button btnChooseAttribute = null;

    private BpmnDiagram bpmnDiagram = null;

    /**
     * Attributes offered by the add button; they are filled once in the constructor and the dialog
     * never changes them afterwards.
     */
    private List<ObservableAttributeTreeElement> candidateAttributes = new ArrayList<ObservableAttributeTreeElement>();
	/**
	 * Attributes chosen for the iter, edited by the add button and the Delete key, and written in
	 * list order by okPressed.
	 */
	private List<ObservableAttributeTreeElement> selectedAttributesForIter = new ArrayList<ObservableAttributeTreeElement>();

	/**
	 * Rule text read from an existing annotation; no control edits it, and okPressed writes it
	 * back only when it is not null.
	 */
	private String ruleForIterTypeDetermination = null;
	private String firstProcessOfTheIter = null;

	final private String CONFIGURED = "Configured";
	final private String NOT_CONFIGURED = "Not Configured";
	final private String TO_SAVE = "To Save";

	/**
	 * Holds one of the three constants: CONFIGURED when an annotation exists or after a save,
	 * TO_SAVE after any edit, NOT_CONFIGURED otherwise.
	 */
	private String iterStatus = NOT_CONFIGURED;

     public ConfigureIterDialog(final Shell parentShell,
            final BpmnDiagram bpmnDiagram) {
        super(parentShell);

        // bpmnDiagram must be set before initCandidateAttributes runs, because that method reads
        // the diagram's pools.
        this.bpmnDiagram = bpmnDiagram;
        initCandidateAttributes();
        initAllProcessesList();
        // An existing "im.iter" annotation means the diagram was configured before, so its
        // attributes, rule and first process are reloaded.
        EAnnotation iterAnnotation = bpmnDiagram.getEAnnotation("im.iter");
        if ( iterAnnotation != null ) {
        	iterStatus = CONFIGURED;
        	initSelectAttributesForIter(iterAnnotation);
        	ruleForIterTypeDetermination = iterAnnotation.getDetails().get("im.iter.rule");
        	firstProcessOfTheIter = iterAnnotation.getDetails().get("im.iter.firstprocess.name");
        } else {
        	iterStatus = NOT_CONFIGURED;
        	selectedAttributesForIter = new ArrayList<ObservableAttributeTreeElement>();
        }

    }

    public void initAllProcessesList() {

    }

    public void initSelectAttributesForIter ( final EAnnotation iterAnnotation ) {
    	EMap <String, String> iterAnnotationDetails = iterAnnotation.getDetails();
    	// The size entry must be present and numeric, otherwise Integer.valueOf throws
    	// NumberFormatException. Entries are read with zero-based indices, so a size of 2 reads
    	// im.iter.obsattribute[0] and [1], the same keys okPressed writes.
    	Integer size = Integer.valueOf(iterAnnotationDetails.get("im.iter.obsattribute.list.size"));

    	String attId = null;
    	String attName = null;

    	for (int i=0; i<size; i++){
    		attId = iterAnnotationDetails.get(MessageFormat.format("im.iter.obsattribute[{0}].id", i));
    		attName = iterAnnotationDetails.get(MessageFormat.format("im.iter.obsattribute[{0}].name", i));

    		// A missing id or name entry is passed to the element as null rather than being
    		// skipped.
    		selectedAttributesForIter.add( new ObservableAttributeTreeElement(attId, attName));

    	}

    }


    /**
     * Opens the dialog at a fixed size of 600 by 400 pixels.
     */
    protected Point getInitialSize() {
        return new Point(600, 400);
    }

    /**
     * Collects the attributes declared on a pool's artifacts, keyed by attribute id. Artifacts
     * without an "imobsattribute" annotation are skipped, and if an id repeats, the last entry put
     * replaces the earlier one.
     */
    public Map<String, ObservableAttributeTreeElement> getObservableAttributeMapForPool (final Pool aPool) {
    	Map<String, ObservableAttributeTreeElement> observableAttributeMapForPool = new HashMap <String, ObservableAttributeTreeElement>();

    	EAnnotation observableAttributeAnnotation = null;
        EMap <String, String> observableAttributeAnnotationDetails = null;
        Integer observableAttributeAnnotationSize = null;

    	for ( Artifact aArtifact : aPool.getArtifacts()) {
        	observableAttributeAnnotation = aArtifact.getEAnnotation("imobsattribute");

        	if ( observableAttributeAnnotation != null ) {
        		observableAttributeAnnotationDetails = observableAttributeAnnotation.getDetails();
        		observableAttributeAnnotationSize = Integer.valueOf(observableAttributeAnnotationDetails.get("im.obsattribute.list.size"));

        		String attId = null;
        		String attName = null;

        		// These keys are one-based, so a size of 3 reads im.obsattribute[1] through
        		// im.obsattribute[3].
        		for (int i=1; i<=observableAttributeAnnotationSize; i++){
        			attId = observableAttributeAnnotationDetails.get(MessageFormat.format("im.obsattribute[{0}].id", i));
        			attName = observableAttributeAnnotationDetails.get(MessageFormat.format("im.obsattribute[{0}].name", i));

        			observableAttributeMapForPool.put(attId, new ObservableAttributeTreeElement(attId,attName));
            	}
        	}
        }
		return observableAttributeMapForPool;

    }

	/**
	 * Fills candidateAttributes with the attributes whose ids every pool shares; with a null or
	 * empty pool list it stays empty.
	 */
	public void initCandidateAttributes() {
		List<Pool> pools = bpmnDiagram.getPools();
		Map <String, Map<String, ObservableAttributeTreeElement>> poolsObservableAttributesMaps = new HashMap<String, Map<String, ObservableAttributeTreeElement>>();

		if (pools != null && pools.size() > 0) {
			for (Pool aPool : pools) {

				poolsObservableAttributesMaps.put(aPool.getID(),getObservableAttributeMapForPool(aPool));

			}


			// All the pools that constitute the Iter should have all the attributes
			// (Id and Name) that identify the iter type.
			// The list candidateAttributes must have all, but only, the common
			// attributes of the process pools, that are viewed as alternatives
			// to identify the iter type.
			Pool[] poolArray = new Pool[1];
			// Because the list is non-empty, the array's length always equals the pool count, and
			// the one-slot array is reused only when there is a single pool.
			poolArray = pools.toArray(poolArray);

			// With only one pool, all of its attributes are candidates

			if (poolArray.length == 1) {
				candidateAttributes.addAll(poolsObservableAttributesMaps.get(poolArray[0].getID()).values());
				return;
			}

			// Takes the intersection by id with the first pool as reference. If pool A has a1 and
			// a2 and pool B has a2 and a3, only a2 is kept, and the element added is pool A's
			// instance.
			Map <String, ObservableAttributeTreeElement> observableAttributeMapForFirstPool = poolsObservableAttributesMaps.get(poolArray[0].getID());
			Map <String, ObservableAttributeTreeElement> observableAttributeMapForJPool = null;

			for ( String attributeId : observableAttributeMapForFirstPool.keySet()) {
				// Are all process pools have this attribute?
				boolean candidate = true;

				// The scan stops at the first pool that lacks the id.
				for ( int j=1; j<poolArray.length && candidate; j++) {
					observableAttributeMapForJPool = poolsObservableAttributesMaps.get(poolArray[j].getID());
					if (observableAttributeMapForJPool.get(attributeId) == null) {
						// this attribute is not present in some process.
						candidate = false;
					}
				}
				if ( candidate ) {
					// this attributeId is present in all pools.
					candidateAttributes.add( observableAttributeMapForFirstPool.get(attributeId));
				}


			}
			return;
		}
	}

    public void create() {
        // The title and message are set after super.create() so that the controls built there
        // already exist.
        super.create();
        setTitle(" Iter Configuration ");
        setMessage(" Select the first process of the iter, and the set of attributes that identify the iter\n ");

    }

	protected Control createContents(final Composite parent) {
		return super.createContents(parent);
	}

    protected Control createDialogArea(final Composite parent) {
    	final ConfigureIterDialog theDialog = this;

        // The vertical sash holds three children in order: the header composite, the attribute
        // section and the rule composite, sized by setWeights at the end.
        internalSash = new SashForm(parent, SWT.VERTICAL | SWT.FLAT);
        internalSash.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData data;

		String imgPath = "icons" + File.separator + "add.png";
		// The image is disposed by the add button's dispose listener, so it lives as long as the
		// button does.
		final Image addImage = ObrinixUIActivator.getImageDescriptor(imgPath)
				.createImage();

        aComposite = new Composite(internalSash, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 15;
        layout.marginHeight = 10;
		// With four columns, each label takes one column and its field spans the other three,
		// giving one label and field pair per row.
		layout.numColumns = 4;
        aComposite.setLayout(layout);
        aComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        iterStatusLabel = new CLabel(aComposite, SWT.RIGHT);
        iterStatusLabel.setText(" Iter Information Status ");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 200;
		data.horizontalSpan = 3;

        iterStatusLabelTextField = new CLabel(aComposite, SWT.LEFT);
        iterStatusLabelTextField.setLayoutData(data);
        iterStatusLabelTextField.setText(iterStatus);


        iterTypeNameLabel = new CLabel(aComposite, SWT.RIGHT);
        iterTypeNameLabel.setText(" Iter Name ");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 200;
		data.horizontalSpan = 3;

        iterTypeNameTextField = new Text(aComposite, SWT.FLAT | SWT.BORDER);
        iterTypeNameTextField.setLayoutData(data);
        // The iter name is read-only and falls back to an empty string when the diagram or its
        // name is null.
        iterTypeNameTextField.setText((bpmnDiagram != null ? (bpmnDiagram.getName()!=null ? bpmnDiagram.getName() : "") : ""));
        iterTypeNameTextField.setEditable(false);

        iterFirstProcessLabel = new CLabel(aComposite, SWT.RIGHT);
        iterFirstProcessLabel.setText(" First Process ");
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 200;
		data.horizontalSpan = 3;

        iterFirstProcessCombo = new CCombo(aComposite, SWT.FLAT | SWT.BORDER);
        iterFirstProcessCombo.setLayoutData(data);

  		Pool aPool = null;
  		List<Pool> allProcesses = bpmnDiagram.getPools();
        // Pool names are added in diagram order, so combo index i matches pool i of getPools().
        for ( int i=0; i<allProcesses.size();i++ ) {
            aPool =  allProcesses.get(i);
            iterFirstProcessCombo.add ( aPool.getName(), i );
        }

        // Restores the first process name saved in the annotation as the combo text.
        if ( firstProcessOfTheIter != null ) {
            iterFirstProcessCombo.setText(firstProcessOfTheIter);
    		}

   		// Any selection, even reselecting the same pool, marks the data as needing a save.
   		iterFirstProcessCombo.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(final SelectionEvent selE) {
				theDialog.iterStatus = TO_SAVE;
	            theDialog.iterStatusLabelTextField.setText(TO_SAVE);
			}

			public void widgetSelected(final SelectionEvent selE) {
				widgetDefaultSelected (selE);
			}

		});

       	sashAttributes = new SashForm(internalSash, SWT.VERTICAL | SWT.FLAT);

		final Composite compositeAttributes = new Composite(sashAttributes, SWT.NONE);
		GridLayout layoutcompositeAttributes = new GridLayout();
		layoutcompositeAttributes.marginWidth = 15;
		layoutcompositeAttributes.marginHeight = 10;
		layoutcompositeAttributes.numColumns = 7;
		compositeAttributes.setLayout(layoutcompositeAttributes);

		final CLabel configureAttributesLabel = new CLabel(compositeAttributes, SWT.LEFT);
		configureAttributesLabel.setText(" Attributes that identify iter ");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		configureAttributesLabel.setLayoutData(data);

		btnChooseAttribute = new Button(compositeAttributes, SWT.PUSH);
		btnChooseAttribute.setImage(addImage);
		btnChooseAttribute.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
				addImage.dispose();
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		btnChooseAttribute.setLayoutData(data);

		// Opens the picker over candidateAttributes and appends the chosen attribute unless one
		// with the same id, compared case-insensitively, is already selected. A null selection
		// changes nothing.
		btnChooseAttribute.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {

				ListObservaleAttributesDialog aListAttributesDialog = new ListObservaleAttributesDialog(
						getShell(), "Add attribute To Iter ",
						candidateAttributes);
				aListAttributesDialog.open();

				ObservableAttributeTreeElement aAttribute = aListAttributesDialog.getSelectedAttribute();
				boolean alreadyFound = false;
				for ( ObservableAttributeTreeElement att : selectedAttributesForIter ) {
					if ( aAttribute != null && att.getId().equalsIgnoreCase(aAttribute.getId())) {
						MessageDialog.openInformation(getShell(), "Obrinix", "Attribute already present");
						alreadyFound = true;
						break;
					}
				}

				if (aAttribute != null && !alreadyFound) {

					theDialog.iterStatus = TO_SAVE;
            		theDialog.iterStatusLabelTextField.setText(TO_SAVE);

					selectedAttributesForIter.add(aAttribute);
					// The same list is set again as input and refreshed so the table shows the
					// appended row.
					tbvAttributesForIterType.setInput(selectedAttributesForIter);
					tbvAttributesForIterType.refresh(true);

				}
			}

			public void widgetSelected(final SelectionEvent e) {
				widgetDefaultSelected(e);
			}

		});

        tableAttributesForIterType = new Table(sashAttributes, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        tableAttributesForIterType.setLinesVisible(true);
        tableAttributesForIterType.setHeaderVisible(true);

        // Two columns, Id and Attribute, which the label provider fills for each element.
        TableColumn column = new TableColumn(tableAttributesForIterType, SWT.LEFT);
        column.setText(" Id ");
        column.setWidth(50);

        column = new TableColumn(tableAttributesForIterType, SWT.LEFT);
        column.setText(" Attribute ");
        column.setWidth(400);

        tbvAttributesForIterType = new TableViewer(tableAttributesForIterType);
        tbvAttributesForIterType.setContentProvider(new ObservableAttributeContentProvider());
        tbvAttributesForIterType.setLabelProvider(new ObservableAttributeLabelProvider());
        tbvAttributesForIterType.setInput(selectedAttributesForIter);

         // Delete removes only the first selected row from selectedAttributesForIter and marks the
         // data as needing a save; with no selection nothing changes.
         tableAttributesForIterType.addKeyListener(new KeyListener() {

			public  void keyPressed(final KeyEvent e) {
				System.out.println("KeyCode ="+e.keyCode);
				if (e.keyCode == SWT.DEL) { // delete
					TableItem[] tis = theDialog.tableAttributesForIterType.getSelection();
					if (tis.length == 0) {
						return;
					}

					theDialog.iterStatus = TO_SAVE;
            		theDialog.iterStatusLabelTextField.setText(TO_SAVE);

					// The TableViewer stores each row's element as the item data, so the element
					// can be removed from the list directly.
					ObservableAttributeTreeElement selectedAttribute = (ObservableAttributeTreeElement)tis[0].getData();
					selectedAttributesForIter.remove(selectedAttribute);
					theDialog.tbvAttributesForIterType.setInput(selectedAttributesForIter);
					theDialog.tbvAttributesForIterType.refresh();
				}
			}

			public  void keyReleased(final KeyEvent e) {
			}
         });

        sashRuleIterType = new SashForm(internalSash, SWT.VERTICAL | SWT.FLAT);

        Composite ruleExpressionComposite;
        ruleExpressionComposite = new Composite(sashRuleIterType, SWT.NONE);
        GridLayout layoutRuleExprComposite = new GridLayout();
        layoutRuleExprComposite.marginWidth = 15;
        layoutRuleExprComposite.marginHeight = 10;
        layoutRuleExprComposite.numColumns = 10;
        ruleExpressionComposite.setLayout(layoutRuleExprComposite);

        // One weight per sash child in creation order, which leaves the rule composite only a
        // narrow strip.
        internalSash.setWeights(new int[] {40, 50, 5});

        return parent;
    }

    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Save Iter Data", true);
        // CLOSE_ID is handled in buttonPressed, so this button goes through the unsaved-data
        // confirmation.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
		// When the status is CONFIGURED, nothing has changed since the load or the last save, so
		// nothing is written.
		if ( iterStatus.equalsIgnoreCase(CONFIGURED)) {
			MessageDialog.openInformation(getShell(), "Obrinix", "No Data To Save");
			return;
		}
		// At least one attribute and a non-blank first process name are required before anything
		// is written.
		if ( selectedAttributesForIter.size() == 0 ) {
			MessageDialog.openError(getShell(), "Obrinix", "To Configure Iter we need at least on attribute");
			return;
		}
		if ( iterFirstProcessCombo.getText() == null ) {
			MessageDialog.openError(getShell(), "Obrinix", "To Configure Iter choose the first process");
			return;
		}
		if ( iterFirstProcessCombo != null && iterFirstProcessCombo.getText().trim().length() == 0 ) {
			MessageDialog.openError(getShell(), "Obrinix", "To Configure Iter choose the first process");
			return;
		}

		// Only the TO_SAVE state removes a previous annotation; NOT_CONFIGURED means the
		// constructor found none on the diagram.
		if ( iterStatus.equalsIgnoreCase(TO_SAVE)) {
			EAnnotation ea = bpmnDiagram.getEAnnotation("im.iter");
			// remove old annotation config
			bpmnDiagram.getEAnnotations().remove(ea);
		}
		// Create an annotation containing information about the Iter
		EAnnotation ea = EcoreFactory.eINSTANCE.createEAnnotation();
		ea.setSource("im.iter");
		// The details are gathered in a map and copied into the annotation with putAll, using the
		// keys the constructor reads back.
		Map<String, String> details = new HashMap<String, String>();
		details.put("im.iter.name", iterTypeNameTextField.getText());
		details.put("im.iter.rule.language", "XPath");
		details.put("im.iter.firstprocess.name", iterFirstProcessCombo.getText());
		// A rule loaded from the old annotation is kept in the new one.
		if ( ruleForIterTypeDetermination != null ) {
			details.put("im.iter.rule", ruleForIterTypeDetermination);
		}
		details.put("im.iter.obsattribute.list.size",String.valueOf(selectedAttributesForIter.size()));

		ObservableAttributeTreeElement obsAttribute = null;

		for ( int i=0;i<selectedAttributesForIter.size();i++ ) {
			obsAttribute =  selectedAttributesForIter.get(i);

			// Indices are zero-based, so two attributes give keys [0] and [1] with a list size of
			// 2, matching initSelectAttributesForIter.
			details.put(MessageFormat.format("im.iter.obsattribute[{0}].id",i), obsAttribute.getId());
			details.put(MessageFormat.format("im.iter.obsattribute[{0}].name",i), obsAttribute.getName());
		}

		ea.getDetails().putAll(details);
		bpmnDiagram.getEAnnotations().add(ea);

		// super.okPressed() is not called, so the dialog stays open showing Configured, and the
		// user leaves with Close.
		iterStatus = CONFIGURED;
		iterStatusLabelTextField.setText(CONFIGURED);

    }



    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    protected void buttonPressed(final int buttonId) {
        // Close asks for confirmation when there are unsaved edits or when nothing was configured,
        // and closes directly once configured. Every other button id falls through to the default
        // handling.
        if (buttonId == IDialogConstants.CLOSE_ID) {
			if ( iterStatus.equalsIgnoreCase(TO_SAVE) ) {
				if ( MessageDialog.openConfirm(getShell(), "Obrinix", "There are unsaved data, Do you want to exit")) {
					close();
				}
			} else if ( iterStatus.equalsIgnoreCase(NOT_CONFIGURED) ) {
				if ( MessageDialog.openConfirm(getShell(), "Obrinix", "No Iter Configured, Do you want to exit")) {
					close();
				}
			} else if ( iterStatus.equalsIgnoreCase(CONFIGURED) ) {
				close();
			}
        } else {
            super.buttonPressed(buttonId);
        }
    }

}
