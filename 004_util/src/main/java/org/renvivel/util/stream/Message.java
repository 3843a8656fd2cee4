package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 *  This class is the basis class for all messages that to flow betwen 
 *  {@link Task} instances as a {@link Module} is processing its data.
 *  <p>
 *  All data messages (this includes data received from the pipeline and 
 *  transitory data computed by <code>Module</code>'s tasks) 
 *  should correspond to objects derived from the <code>Message</code> class.
 *  <p>
 *  Message instances are of two main types: 
 *  <ul>
 *    <li> <i>Pure instances</i> of the <code>Message</code> class, which 
 *         are messages whose attribute's <code>messageType</code> is not equal
 *         to {@link #MSG_USER}, 
 *    </li>
 *    <li> <i>Derived</i> instances of the <code>Message</code> class, which
 *         are messages whose <code>messageType</code> attribute is set to 
 *         <code>MSG_USER</code>, and whom class extends <code>Message</code>.
 *    </li>
 *  </ul>
 *  
 *  <p>
 *  Message classes have <i>no</i> mutator method: arguments to all 
 *  constructors are the data and these object's accessor returns by reference
 *  or value.
 *
 *  <p>
 *  Pure messages can be divided into two categories: 
 *  <ul>
 *    <li><i>Control messages</i>. These initialize or close a
 *        <code>Module</code> instance: {@link #MSG_CONTINUE},
 *        {@link #MSG_FINISH}, {@link #MSG_SHUTDOWN} and {@link #MSG_FATAL_ERROR}.</li>
 *    <li><i>Status messages</i>. These are traveling through a port's stream 
 *        not to hold data, but to <i>inform</i> the <code>Task</code> instances
 *        or <code>Port</code> instances: 
 *        {@link #MSG_STANDBY} and {@link #MSG_ERROR}.</li>
 *  </ul>
 */
public class Message {

	/** Log4j logger. */
	static final Logger logger = Logger.getLogger(Message.class);

	//
    //   ----------------------------
    //   constants for creating a new
    //   message using this class
    //   ----------------------------
    //

	/**  The name of the class to use in log entries. */
	private static final String classLogName = "Message"; 

	/** 
	 *  Indicates that one of the tasks should stop all processing
	 *  as soon as possible, purge its output queue and
	 *  close.
	 *  <i>Control</i> message.
	 */
    public static final int MSG_SHUTDOWN      = 0;

	/** 
	 *  Indicates that the posting task should put in 
	 *  standby soon and consume all its remaining data, 
	 *  then close.
	 *  <i>Control</i> message.
	 */
    public static final int MSG_FINISH        = 1;

	/**
	 *   Tells the flow control strategy that no message should
	 *   be routed through this particular port until I say so.
	 *   <i>Status</i> message.
	 */
    public static final int MSG_STANDBY       = 2;

	/**
	 *   Opens the port(s), continue to process messages. 
	 *   <i>Control</i> message.
	 */
    public static final int MSG_CONTINUE      = 3;
    
    
    /**
     *   Tells the system that an error condition is going on, 
     *   the task should the task be able to recover from it, 
     *   it can just stay open, 
     *   otherwise it should consider shutting itself down. 
     *   <i>Status</i> message.
     */
    public static final int MSG_ERROR         = 4;
    
    
    /**
     *   Tells the system that an error condition is going on, 
     *   the task being unable to recover by itself 
     *   his situation must be closed. 
     *   <i>Control</i> message.
     */
    public static final int MSG_FATAL_ERROR   = 5;
    
    
    /** 
     *	Indicates a user-defined message, carried by a class
     *  derived from <code>Message</code>.
     */
    public static final int MSG_USER      	 	= 6;

    
    /** The message's type to act on.
     *  The type may be either one of the constants defined in the above grouping,
     *  or a custom code. 
     */
    private final int messageType;

    /**
     *  Message initialization. 
     *  @param  messageType The message's type [see above and values 
     *                      defined in the above grouping]
     */
    public Message( final int messageType ) {
        //  Log the message's creation.
        logger.trace(classLogName + "::"+ classLogName + "()");
        
        // Any int is accepted; codes outside 0 to 6 are taken as custom types without any check.
        this.messageType = messageType;
    }

    /**
     *  Accessor.
     *  @return  The message's type. 
     */
    public final int getMessageType() {
        //  Log the method call.
        logger.trace(classLogName + "::getMessageType()");
            
        // Final like the field, so the type fixed at construction can neither change nor be
        // overridden.
        return messageType;
    }

    /**
     *  Accessor.
     *  @return  The message's type name as a <code>String</code> value.
     */
    public String getMessageTypeString() {
        //  Log the method call.
        logger.trace(classLogName + "::getMessageTypeString()");
        
        //  Create a local shortcut variable referencing the object's attribute. 
        final int type = messageType;
        
        String retVal; 

        // The case labels need the MSG_ constants to stay compile-time constants with distinct
        // values, or this switch stops compiling.
        switch( type ) {
        case MSG_SHUTDOWN:
            retVal = "SHUTDOWN";
            break;
        case MSG_FINISH:
            retVal = "FINISH";
            break;
        case MSG_STANDBY:
            retVal = "STANDBY";
            break;
        case MSG_CONTINUE:
            retVal = "CONTINUE";
            break;
        case MSG_ERROR:
            retVal = "ERROR";
            break;
        case MSG_FATAL_ERROR:
            retVal = "FATAL ERROR";
            break;
        case MSG_USER:
            retVal = "USER";
            break;
        default:
            // Example: a custom type 42 yields "UNKNOWN (42)". MSG_USER maps to "USER" whatever
            // the actual subclass; subclasses can override this method because it is not final.
            retVal = "UNKNOWN (" + type + ")";
        }
        return retVal;
    }
    
    /**
     *   Tells the calling task whether or not it should 
     *   "fast-forward" this message when it's pending 
     *   in its input queue.<br>
     *   This behaviour might also be referred as a "fast 
     *   shutdown" behaviour, in the sense that the
     *   task considering the message will not process
     *   the message's content because its content does not
     *   "matter" anymore.
     *   <p>
     *   What does "matter" mean depends on what the next tasks
     *   depend on the content, as well as the previous tasks.
     *   <p>
     *   By "pending", an incoming message might not have seen yet
     *   by the task considering it. The task considers messages
     *   incoming from its previous task.
     *   <p>
     *   For example, if a previous task is processing a 
     *   <b>file</b> which it "shutdowns" in the middle rather than
     *   "finish", a subsequent <i>task A</i> may start to recognize
     *   messages as "<b>fast forward</b> permitted"
     *   depending on what a subsequent <i>task B</i> expects
     *   :if <i>task A</i> should create something that is then read
     *   in file, then the message would not accept.
     *   <p>
     *   Otherwise as be said above, if <i>task B</i> only outputs
     *   something into the same file as the one it got corrupted
     *   just after it got issued "MSG_SHUTDOWN",
     *   then the message should accept "fast-forward".
     *   <p>
     *   The overrider of this method should know what it is 
     *   doing and not think that everyone else should 
     *   try to guess beyond the message... this method should
     *   be fast enough so nobuddy should hesitate to use it.
     *
     *  @return 	<code>boolean</code>, <code>true</code> if 
     *              the next task can stop processing with that
     *              message as soon as possible,
     *              <code>false</code> otherwise.
     */
    public boolean permitsFastForwarding() {
        //  Log the method call.
        logger.trace(classLogName + "::permitsFastForwarding()");
        
        logger.debug(classLogName + "::permitsFastForwarding()"
                     + " - message does not permit fast forwarding.");
        // Base messages never permit fast forwarding; a subclass has to override this to return
        // true. Tasks may call it often, so overrides should stay cheap.
        return false;
    }
    // end permitsFastForwarding(..)

}
