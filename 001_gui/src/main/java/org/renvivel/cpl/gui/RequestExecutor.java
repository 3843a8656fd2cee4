package org.renvivel.cpl.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.jni.CPLControl;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.RecipeParameter;
import org.renvivel.util.ClearMode;
import org.renvivel.util.EsorexInvoker;
import org.renvivel.util.ReflexException;

/**
 * Runs requests through esorex, one at a time on the calling thread,
 * telling its ExecutionListeners before and after each run.
 * The products go below the request's product root, with the run's
 * scratch files in its "scratch" and esorex's logs in its "logs" folder.
 */
public class RequestExecutor {

    static final Logger logger = Logger.getLogger( RequestExecutor.class );
    private static final String classLogName = "RequestExecutor";

    /** How the last run of each request went. */
    private static final Map<Request, ExecutionEvent.Status> lastStatus_ =
        Collections.synchronizedMap(
            new WeakHashMap<Request, ExecutionEvent.Status>() );

    private final List<ExecutionListener> listeners_ =
        new ArrayList<ExecutionListener>();

    /**
     * Adds a listener told of the start and end of each run.
     *
     * @param  listener  the listener
     */
    public void addExecutionListener( ExecutionListener listener ) {
        listeners_.add( listener );
    }

    /**
     * Returns how the last run of a request went.
     *
     * @param  req  the request
     * @return  the status, or null if it has not been run
     */
    public static ExecutionEvent.Status getLastStatus( Object req ) {
        return lastStatus_.get( req );
    }

    /**
     * Runs a request: the messages of the run go to the listeners
     * registered with CPLControl, and its products, status and any error
     * to the ExecutionListeners' executionEnded.
     *
     * @param  req  the request
     */
    public void execute( Request req ) {
        logger.debug( classLogName + "::execute(" + req + ")" );
        lastStatus_.put( req, ExecutionEvent.Status.RUNNING );
        ExecutionEvent startEvt =
            new ExecutionEvent( this, req, null, ExecutionEvent.Status.RUNNING,
                                null );
        for (Iterator<ExecutionListener> it = listeners_.iterator(); it.hasNext();) {
            it.next().executionStarted( startEvt );
        }

        File root = req.getProductRoot();
        EsorexInvoker invoker =
            new EsorexInvoker( root.getPath(),
                               new File( root, "scratch" ).getPath(),
                               new File( root, "logs" ).getPath(),
                               ClearMode.NEVER, ClearMode.NEVER,
                               ClearMode.NEVER );
        List<RecipeParameter> params = new ArrayList<RecipeParameter>();
        Parameter[] reqParams = req.getParameters();
        for (int i = 0; reqParams != null && i < reqParams.length; i++) {
            RecipeParameter p = new RecipeParameter();
            p.recipe = req.getRecipe().getName();
            p.fullName = reqParams[ i ].getName();
            p.displayName = reqParams[ i ].getDisplayName();
            p.description = reqParams[ i ].getDescription();
            p.value = reqParams[ i ].getValue();
            params.add( p );
        }
        List<FitsFile> files = new ArrayList<FitsFile>();
        if (req.getInputFrames() != null) {
            for (Iterator<Frame> it = req.getInputFrames().iterator(); it.hasNext();) {
                Frame frame = it.next();
                files.add( new FitsFile( frame.getFile().getAbsolutePath(),
                                         frame.getTag() ) );
            }
        }
        String extraParams = req.getNamingScheme() == null
                           ? null
                           : String.join( " ", req.getNamingScheme()
                                                  .getEsorexOptions() );

        FrameList outFrames = null;
        ExecutionEvent.Status status;
        Throwable error = null;
        try {
            List<FitsFile> products =
                invoker.executeRecipe( req.getRecipe().getName(), params,
                                       extraParams, files,
                                       new TreeSet<String>() );
            outFrames = new FrameList();
            for (Iterator<FitsFile> it = products.iterator(); it.hasNext();) {
                FitsFile product = it.next();
                outFrames.add( new Frame( new File( product.getName() ),
                                          product.getCategory(),
                                          FrameGroup.PRODUCT ) );
            }
            status = ExecutionEvent.Status.SUCCEEDED;
        }
        catch (ReflexException e) {
            logger.warn( classLogName + "::execute() - " + e.getMessage() );
            error = new CPLException( "Recipe " + req.getRecipe().getName()
                                      + " failed: " + e.getMessage(), e );
            status = ExecutionEvent.Status.FAILED;
        }

        // esorex's log of the run: its ERROR lines as error messages, the
        // others as the recipe's log messages, WARN lines at level WARN.
        String[] lines = invoker.getExecutionLogs().split( "\n" );
        for (int i = 0; i < lines.length; i++) {
            if (lines[ i ].contains( "ERROR" )) {
                CPLControl.errMessage( lines[ i ] );
            }
            else if (lines[ i ].length() > 0) {
                CPLControl.logMessage( req.getRecipe().getName(), lines[ i ],
                                       lines[ i ].contains( "WARN" )
                                       ? Level.WARN_INT : Level.INFO_INT );
            }
        }

        lastStatus_.put( req, status );
        ExecutionEvent endEvt =
            new ExecutionEvent( this, req, outFrames, status, error );
        for (Iterator<ExecutionListener> it = listeners_.iterator(); it.hasNext();) {
            it.next().executionEnded( endEvt );
        }
    }
}
