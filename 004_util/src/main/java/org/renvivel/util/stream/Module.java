package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 *  A Module is a reusable piece of a data processing pipeline.<br>
 *  It is composed of an upstream task and a downstream task. 
 *  <p>
 *  Messages travelling downstream go through the <i>downstream</i> task,
 *  messages travelling upstream go through the <i>upstream</i> task.
 *  <p>
 *  Connectivity is done by linking the module's two tasks
 *  to the desired modules.
 *  <p>
 *  Thread control is achieved by <b>open</b>ing the
 *  <code>Module</code> instance, and <b>close</b>ing it.
 */
public class Module {
    
    /** Log4j logger. */
    static final Logger logger = Logger.getLogger( Module.class );

	/**  The name of the class to use in log entries. */
	private static final String classLogName = "Module"; 

    /**
     *  Tells wheter or not the module is open.
     */
    private volatile boolean moduleOpen = false;
    
    /**
     *  The downstream task.
     */
    private final Task downstreamTask;
    
    /**
     *  The upstream task.
     */
    private final Task upstreamTask;
    
    /**
     *  Module initialization.<br>
     *  A <code>null</code> task is replaced by a {@link PassThroughTask}.
     *  @param  downstreamTask  The downstream task.
     *  @param  upstreamTask    The upstream task.
     */
    public Module(Task downstreamTask, Task upstreamTask) {
        // log the method call
        logger.trace(classLogName + "::" + classLogName + "()");
        
        // the tasks should not be null, otherwise convertit to PassThroughTask s.
        if ( downstreamTask == null ) {
            // The substitute PassThroughTask has no next task until a connect method links one.
            // Until then, a message put into it fails with NullPointerException.
            downstreamTask = new PassThroughTask();
        }
        if ( upstreamTask == null ) {
            upstreamTask = new PassThroughTask();
        }
        
        //  Link each task to this module in order to allow them to access 
        //  other stuff such as sibling.
        downstreamTask.setContainingModule(this);
        upstreamTask.setContainingModule(this);
        
        this.downstreamTask = downstreamTask;
        this.upstreamTask = upstreamTask;
    }
    
    /**
     *  Open all the module's task in order to perform data processing.
     *  @see Task#open()
     */
    public final synchronized void open() {
        // log the method call
        logger.trace(classLogName + "::open()");

        // log the status
        logger.debug(classLogName + "::open() - opening module.");

        // all the tasks will be open 
        downstreamTask.open();
        // Downstream opens first. If its open throws, the upstream task stays unopened and
        // moduleOpen stays false.
        upstreamTask.open();
        // Set only after both opens return, so isOpen reports which calls were made, not the
        // tasks' own state.
        moduleOpen = true;
    }
    
    /**
     *  Tells you wheter or not the module has been open.
     *  Note that module's tasks can still be closed but the
     *  module considered open, one of the tasks needing to 
     *  be restarted for example...
     */
    public final boolean isOpen() {
        // log the method call
        logger.trace(classLogName + "::isOpen()");
        
        return moduleOpen;
    }
    
    /**
     *  Close the module's Tasks.
     *  The way the close op will occur depends on the way
     *  the close operation is implemented in the Task object.
     */
    public final synchronized void close() {
        // log the method call
        logger.trace(classLogName + "::close()");

        // log the status
        logger.debug(classLogName + "::close() - closing module.");

        // all the tasks will be closed 
        downstreamTask.close();
        upstreamTask.close();
        // Cleared only after both closes succeed. If one throws, the module still counts as open
        // and the connect and disconnect methods keep throwing.
        moduleOpen = false;
    }
    
    /**
     *   Closes the module, then opens it again.
     *   @see #close()
     *   @see #open()
     */
    public final synchronized void restart() {
        // log the method call
        logger.trace(classLogName + "::restart()");

        // log the status
        logger.debug(classLogName + "::restart() - restarting module.");

        // close, then reopen all the tasks
        close();
        // open and close lock this same object. The lock is reentrant, so restart holds it
        // throughout and no other open or close can run between the two calls.
        open();
    }
    

    /**
     *  Setup the bindings within the tasks of two modules.  The 
     *  downstream task of the module which will be invoked with this
     *  method must be connected so that it send messages to 
     *  the downstream task of its downstream module.<br>
     *  This method requires the module to be close before calling, 
     *  if not, assertion fails.
     *
     *  @param   downstreamModule  the module whose downstream {@link Task} will be
     *                             bound with the invoking module's downstream task.
     */
    public final void connectDownstreamModule( final Module downstreamModule ) {
        // log the method call
        logger.trace(classLogName + "::connectDownstreamModule()");

        
        // if the module must not be open when setting them
        if ( moduleOpen ) {
            // log the error
            logger.fatal( classLogName + "::connectDownstreamModule()" +
            " - module must not be open when calling this method." );

            // Thrown explicitly, so the check applies whether or not assertions are enabled with
            // -ea.
            throw new AssertionError (
                classLogName + "::connectDownstreamModule() - " +
                "module must not be open when calling this method." );
        }

        // log the connecting
        logger.debug(classLogName + "::connectDownstreamModule() - connecting.");
        // Only this module's state is checked, not downstreamModule's, and a null argument throws
        // NullPointerException. Any previous link is replaced. The link is one-way: for A feeding
        // B, call A.connectDownstreamModule(B) and, for the return path,
        // B.connectUpstreamModule(A).
        downstreamTask.setNextTask(downstreamModule.downstreamTask);
    }
    

    /**
     *  Setup the bindings within the tasks of two modules.  The 
     *  upstream task of the module which will be invoked with this
     *  method must be connected so that it send messages to the 
     *  upstream task of its upstream module.<br>
     *  This method requires the module to be close before calling, 
     *  if not, assertion fails.
     *
     *  @param   upstreamModule  the module whose upstream {@link Task} will be
     *                           bound with the invoking module's
     *                           upstream task.
     */
    public final void connectUpstreamModule( final Module upstreamModule ) {
        // log the method call
        logger.trace(classLogName + "::connectUpstreamModule()");

        // if the module must not be open when setting them
        if ( moduleOpen ) {
            // log the error
            logger.fatal( classLogName + "::connectUpstreamModule()" +
                " - module must not be open when calling this method." );

            throw new AssertionError (
                classLogName + "::connectUpstreamModule() - " +
                "module must not be open when calling this method." );
        }

        // log the connecting
        logger.debug(classLogName + "::connectUpstreamModule() - connecting.");
        upstreamTask.setNextTask(upstreamModule.upstreamTask);
    }

    /**
     *  Remove the bindings that connect the tasks of two modules.  The 
     *  downstream task of the module which will be invoked with this
     *  method must be disconnected so that it don't send any more messages to 
     *  the downstream task of its downstream module.<br>
     *  This method requires the module to be close before calling, 
     *  if not, assertion fails.
     *
     *  @return  the {@link Module} to which the link was just removed, 
     *           or <code>null</code> if the module was not previously connected.
     */
    public final Module disconnectDownstreamModule() {
        // log the method call
        logger.trace(classLogName + "::disconnectDownstreamModule()");

        // if the module must not be open when setting them
        if ( moduleOpen ) {
            // log the error
            logger.fatal( classLogName + "::disconnectDownstreamModule()" +
                " - module must not be open when calling this method." );

            throw new AssertionError (
                classLogName + "::disconnectDownstreamModule() - " +
                "module must not be open when calling this method." );
        }   
        
        Module retVal = null;
        // The linked module has to be read before the link is cleared below, or it could not be
        // returned.
        Task nextTask = downstreamTask.getNextTask(); 
        if (nextTask != null ) {
            retVal = nextTask.getContainingModule();
        }
        
        // log the connecting
        logger.debug(classLogName + "::disconnectDownstreamModule() - disconnecting.");
        // Clearing when no link exists does no harm; the method then returns null.
        downstreamTask.setNextTask(null);
        
        return retVal;
    }
    
    /**
     *  Remove the bindings that connect the tasks of two modules.  The 
     *  upstream task of the module which will be invoked with this
     *  method must be disconnected so that it don't send any more messages to 
     *  the upstream task of its upstream module.<br>
     *  This method requires the module to be close before calling, 
     *  if not, assertion fails.
     *
     *  @return  the {@link Module} to which the link was just removed, 
     *           or <code>null</code> if the module was not previously connected.
     */
    public final Module disconnectUpstreamModule() {
        // log the method call
        logger.trace(classLogName + "::disconnectUpstreamModule()");

        // if the module must not be open when setting them
        if ( moduleOpen ) {
            // log the error
            logger.fatal( classLogName + "::disconnectUpstreamModule()" +
                " - module must not be open when calling this method." );

            throw new AssertionError (
                classLogName + "::disconnectUpstreamModule() - " +
                "module must not be open when calling this method." );
        }   
        
        Module retVal = null;
        // Same order as disconnectDownstreamModule: read the linked module first, then clear.
        Task nextTask = upstreamTask.getNextTask(); 
        if (nextTask != null ) {
            retVal = nextTask.getContainingModule();
        }
        
        // log the connecting
        logger.debug(classLogName + "::disconnectUpstreamModule() - disconnecting.");
        upstreamTask.setNextTask(null);
        
        return retVal;
    }
    
    /** 
     *   Get the downstream task from this module.
     *   @return  A reference copy of the downstream {@link Task}. 
     */
    public final Task getDownstreamTask() {
        // log the method call
        logger.trace(classLogName + "::getDownstreamTask()");

        return downstreamTask;
    }

    
    /** 
     *   Get the upstream task from this module.
     *   @return  A reference copy to the upstream {@link Task}. 
     */
    public final Task getUpstreamTask() {
        // log the method call
        logger.trace(classLogName + "::getUpstreamTask()");

        return upstreamTask;
    }
    
    
    /** 
     *   Retrieves the task that is the sibling of the provided one, within the context of {@link Module}s.
     *   In other words, the back or opposite task of a {@link Task} within a {@link Module}.
     *   
     * @param task  the {@link Task} whose sibling is to retrieve from this module.
     * @return  Returns <code>upstreamTask</code> if <code>task == downstreamTask</code>,
     *          <code>downstreamTask</code> if <code>task == upstreamTask</code>, or <code>null</code>
     *          if <code>task</code> is neither of them.
     */
    public final Task getSiblingTask(final Task task) {
        // log the method call
        logger.trace(classLogName + "::getSiblingTask()");

        Task retVal = null;
        // Comparison is by identity. If one Task object fills both roles, this first branch
        // returns it as its own sibling.
        if (task == downstreamTask) {
            retVal = upstreamTask;
        } else if (task == upstreamTask) {
            retVal = downstreamTask;
        } // end if
        
        return retVal;
    }

}
