package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;
import java.awt.Font;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.renvivel.gasgano.datamodel.DataModelChangeListener;
import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FrameInfo;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;

/** OB component representing a tfits file in the data model.
 *  The file is placed under the program and observation of the fits file
 *  sharing its base name, or under default ids if there is none.
 */

public class TFitsFileOBComponent extends KeywordContainerOBComponent implements
	DataModelChangeListener {

    /** The dataModelChange event source that is currently registered for. */
    private DataModelChangeNotifier eventSource = null;
    /** True if the OB is already in DFSModel.*/
    private boolean isSelfLocalizable = false;

  /*----------------------------------------------------------------------*/
    /** The icon used for labelling specialized OBs in the dfs tree */
    private static JLabel tfitsLabel;
    static {
	// The icon is loaded once per class; all instances render with the same label.
	URL imgUrl= TFitsFileOBComponent.class.getResource(
		"/org/renvivel/gasgano/gui/icons/tfits.gif");
	ImageIcon tfitsIcon = new ImageIcon(imgUrl);
	tfitsLabel = new JLabel(tfitsIcon, SwingConstants.CENTER);
    }
  /*----------------------------------------------------------------------*/


    public TFitsFileOBComponent(String filename) {
	super(filename);

	long start=0;

    // debug level 5: timing
    if (PropertyDB.getInstance().isDebug(5)) {
        start = System.currentTimeMillis();
    }

    // status 3: not yet checked
	if(getStatus() == 3) {
	  // The first two default keyword query values are used as program and observation ids. If
	  // either is null, addToDataModel falls back to the base-name lookup.
	  addToDataModel(defaultKeywordQuery[0].getValue(),defaultKeywordQuery[1].getValue(), myFile.getTelescope());
	  if (PropertyDB.getInstance().isDebug(5)) {
	      initTime+=System.currentTimeMillis()-start;
	      initNumber++;
	  }
	}
    }

  /*----------------------------------------------------------------------*/

    /** Adds this obcomponent to the data model or declines it.
     */
    public void addToDataModel(String progID, String obsID, String telescope) {
	DFSDataModel model = DFSDataModel.getDataModel();

	if (!model.passFilter(this)) {
	    // status 4: not in model
	    myFile.setStatus(4);
	    // no need to register
	    return;
	}

    // With no ids, the file is placed through a fits file of the same base name and listens for
    // changes. With both ids it is placed directly and marked self-localizable, so
    // dataModelChanged then ignores all events.
    if((progID == null) || (obsID == null)) {
        // just insert in data model and register for changes
        insertInDataModel();
    } else {
        // the required information is present
        model.addObComponent(progID, obsID, myFile.getPath().getParent(),telescope, this);
        isSelfLocalizable = true;
    }

    // once the file is in the datamodel, it is fine
    setPipeProduct(true);
  }

  /*----------------------------------------------------------------------*/


    /** Return a JLabel in order to display this OBComponent in a JTree.
     */
    public JComponent getTreeCellComponent() {
	Font font = null;
	Color color = null;

	font = getLabelFont();
	color = Color.red;

	// All instances share one label, so text, colour and font are set again on every call. The
	// returned component reflects only the most recent call.
	tfitsLabel.setText(toString());
	tfitsLabel.setForeground(color);
	tfitsLabel.setFont(font);

	return tfitsLabel;
    }

  /*----------------------------------------------------------------------*/

    /** Return the arcfile as specified in the ESO standards header
     *  by keyword ARCFILE. Since tfits files don't have an arcfile string,
     *  we return an empty String.
     *
     *  @return An empty String.
     */

    public String getArcfile() {
	return "";
    }

  /*----------------------------------------------------------------------*/

    public void classify() {
	myFile.classify(DFSDataModel.getDataModel().getClassifier());

	if(getDefaultFileDescription() != null) {
	    getDefaultFileDescription().classificationChanged(this);
	}
    }

  /*----------------------------------------------------------------------*/
    /** Act, when the datamodel has changed.
     *  For event types 0, 1 and 2 a file that is not self-localizable is
     *  inserted into the data model again.
     */
    public void dataModelChanged(DataModelEvent dataModelEvent) {

	if( ((dataModelEvent.getEvent() == 0)) || ((dataModelEvent.getEvent() == 1)) ||
                ((dataModelEvent.getEvent() == 2))) {

	    // debug level 6: events
	    if(PropertyDB.getInstance().isDebug(6))
		System.out.println(getId() + " received dataModelChangeEvent.");

            // We take in account the signal only if the signal is not the current object !
            if( (! isSelfLocalizable) && (dataModelEvent.getFile() != this)) {
                // Events carrying this component are skipped, so it does not re-insert itself in
                // answer to its own insertion.
                insertInDataModel();
            }
	}
    }

  /*----------------------------------------------------------------------*/
  /** Take the minimal information about this tfits file from the data model
   *  and register it for several events.
   *  If a fits file with the same base name exists, use its information,
   *  otherwise use default ids.
   *  The currently used infolet is stored in @code{eventSource}.
   */
    private void insertInDataModel() {
	DFSDataModel model = DFSDataModel.getDataModel();

	if (!model.passFilter(this)) {
	    // status 4: not in model
	    myFile.setStatus(4);
	    return;
	}

	DataModelChangeNotifier notifier = null;
	OBComponent identifyingComponent = null;
	String programIdString = null;
	String obIdString = null;
	String telescopeString = null;

	identifyingComponent = getIdentifyingComponent();

	// With no matching fits file, default ids are used and the component listens to the model
	// itself, so a later model change can trigger another placement.
	if (identifyingComponent == null) {
	    programIdString = "Unknown Program";
	    obIdString = "Unknown Observation";
	    telescopeString = "Unknown Telescope";
	    notifier = model;
	} else {
	    FrameInfo frameInfo = new FrameInfo();
	    model.provideFrameInfo(
		    (KeywordContainerOBComponent) identifyingComponent,
		    frameInfo);
	    telescopeString = frameInfo.telescopeId;
	    programIdString  = frameInfo.programId;
	    obIdString = frameInfo.obsId;
	    // Listening to the identifying fits file lets changes to it move this file to the new ids.
	    notifier = identifyingComponent;

	}

	// only act if the stored ids differ from the current ones
	if((storeProgram == null)
		|| (!storeProgram.equals(programIdString))
		|| (storeObservation == null)
		|| (!storeObservation.equals(obIdString))
		|| (storeTelescope == null)
		|| (!storeTelescope.equals(telescopeString))
		) {
	    // eventSource is only set after a previous insertion, so only an already inserted
	    // component is removed before being added again.
	    if(eventSource != null) {
		// remove itself from the old OB and insert it again
		removeFromDataModel();
	    }
	    // status 3: not yet checked
	    if(getStatus() == 3) {
		model.addObComponent(programIdString,obIdString,myFile.getPath().getParent(), telescopeString, this);

		storeProgram =(storeProgram == null) ? programIdString:storeProgram;
		storeObservation =(storeObservation== null) ? obIdString:storeObservation;
		storeTelescope =(storeTelescope== null) ? telescopeString:storeTelescope;

		// Registration comes after insertion, so events are only received once the component is in
		// the model.
		registerToNotifier(notifier);
	    }
	}

    }

  /*----------------------------------------------------------------------*/

  private OBComponent getIdentifyingComponent() {
      OBComponent identifier = null;
      Vector obComponentsVector = null;

      obComponentsVector =
	  DFSDataModel.getDataModel().getObComponentByBaseName(myFile.getBaseName());

      if( (obComponentsVector != null) && (!obComponentsVector.isEmpty())) {
	  Enumeration obEnumeration = obComponentsVector.elements();

	  while( (identifier == null) && (obEnumeration.hasMoreElements())) {
	      identifier = (OBComponent) obEnumeration.nextElement();
	      if( ! (identifier instanceof FitsFileOBComponent) ) {
		  identifier = null;
	      }
	  }
      }

      return identifier;
  }

/*----------------------------------------------------------------------*/
    /** Moves the registration from the current dataModelChangeNotifier
     *  to the specified one, if they differ.
     */
  private void registerToNotifier(DataModelChangeNotifier notifier)
  {
      // Nothing changes when the notifier is the same one, which keeps the listener from being
      // registered twice. A null notifier only unregisters.
      if(eventSource != notifier) {
	  // does the registered notifier need to be altered ?
	  if(eventSource != null) {
	      eventSource.removeDataModelChangeListener(this);
	  }
	  if(notifier != null) {
	      notifier.addDataModelChangeListener(this);
	  }
	  eventSource = notifier;
      }
  }

/*----------------------------------------------------------------------*/

    /** Clean up and unregister from the current notifier. */
    public void cleanup() {
	super.cleanup();
	// Unregistering stops the notifier from calling back into a component that has been cleaned
	// up.
	registerToNotifier(null);
    }


}
