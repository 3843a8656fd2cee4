package org.renvivel.util.stream;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * This class is the generic stream coordinator for all
 * concurrent processing streams that this package can
 * help to create. A stream comprises zero or more Module
 * objects, added and removed at its head with push and pop.
 * When first created, a Stream is empty.
 * A stream can be opened and closed as many times as necessary.
 */

public class Stream{


   //=============================================================================
   //Logging
   static final Logger logger = Logger.getLogger(Stream.class);

   private static final String classLogName = "Stream";


   //=============================================================================
   //open state
   private volatile boolean streamOpen;


   //=============================================================================
   //The list containing the modules making up the stream.

   private final LinkedList<Module>modules;


   //=============================================================================
   //Constructor

   public Stream(){

      String logPrefix = classLogName + "::" + classLogName + "()";
      logger.trace(logPrefix);

      // A new stream is empty and closed, since streamOpen defaults to false.
      modules = new LinkedList<Module>();
   }


   //=============================================================================
   //open
   /**
    * This method will open all stream modules' tasks.
    * The entry module is opened first, followed by the next modules
    */

   public final synchronized void open(){

      String logPrefix = classLogName + "::open()";
      logger.trace(logPrefix);

      logger.debug(logPrefix + " - opening stream.");

      // Modules open in list order, head first, and the head is the module pushed last. An already
      // open stream is not checked for, so each module's open() is called again.
      for(Module module : modules){
         //open each Module in order
         module.open();
      }

      // Set only after every module has opened. If a module throws, the stream stays marked
      // closed.
      streamOpen = true;
   }


   //=============================================================================
   //isOpen
   /**
    * Returns the open state of the stream.
    */

   public final boolean isOpen(){
      String logPrefix = classLogName + "::isOpen()";
      logger.trace(logPrefix);

      return(this.streamOpen);
   }


   //=============================================================================
   //close
   /**
    * Closes all modules in turn.
    */

   public final synchronized void close(){

      String logPrefix = classLogName + "::close()";
      logger.trace(logPrefix);

      logger.debug(logPrefix + " - closing stream.");

      // Closed in the same order as open(), head first.
      for(Module module : modules){
         //close each Module in order
         module.close();
      }

      // Cleared only after every module has closed. If a module throws, the stream stays marked
      // open.
      streamOpen = false;
   }

   //restart
   /**
    * This method instructs the stream to close and then reopen.
    */

    public final synchronized void restart(){

       String logPrefix = classLogName + "::restart()";
       logger.trace(logPrefix);

       logger.debug(logPrefix + " - restarting stream.");

       // The stream ends up open even if it was closed before the call.
       this.close();
       this.open();
    }


   /**
    * push
    * This method pushes the given module onto the head
    * of the stream. Once this operation is completed,
    * the number of modules in the stream increases by 1.
    * The stream must not be open.
    * If there was a previous first module, it has the given
    * module connected as its upstream module and the given
    * module has it connected as its downstream module.
    *
    * @param module the Module to push onto the head of the
    * stream; must not be null.
    *
    * @throws AssertionError if the stream is open.
    */

   public final synchronized void push(Module module){

      String logPrefix = classLogName + "::push()";
      logger.trace(logPrefix);

      // Modules may only be added or removed while the stream is closed.
      if(streamOpen){
         String errorMessage = logPrefix + " - stream must not be open when calling this method.";
         logger.fatal(errorMessage);
         throw new AssertionError(errorMessage);
      }

      if(!modules.isEmpty()){

         Module firstModule = modules.getFirst();

         logger.debug(logPrefix + " - connecting new head module upstream of existing head module.");
         // Links are made in both directions before the new module becomes the head.
         module.connectDownstreamModule(firstModule);
         firstModule.connectUpstreamModule(module);
      }

      logger.debug(logPrefix + " - pushing new head module into stream.");
      modules.addFirst(module);
   }

   /**
    * pop
    * This method pops a Module object off the head of the
    * stream and transfers the reference to the caller.
    * Once this operation is completed,
    * the number of modules in the stream decreases by 1.
    * The stream must not be open.
    * The method allows popping of an empty stream and simply
    * returns null in this case.
    * The second entry in the list is now the head
    * of the stream and has no upstream module object.
    *
    * @return Module the module object removed from the head
    * of the stream. Returns null if the stream was empty.
    *
    * @throws AssertionError if the stream is open.
    */

    public final synchronized Module pop(){

       String logPrefix = classLogName + "::pop()";
       logger.trace(logPrefix);

       if(streamOpen){
          String errorMessage = logPrefix + " - stream must not be open when calling this method.";
          logger.fatal(errorMessage);
          throw new AssertionError(errorMessage);
       }

       if(!modules.isEmpty()){

          logger.debug(logPrefix + " - popping old head module from stream.");

          Module poppedModule = modules.removeFirst();

          if(!modules.isEmpty()){

             logger.debug(logPrefix + " - disconnecting old head module from new head module.");

             // The links between the two are cut only when another module remains.
             poppedModule.disconnectDownstreamModule();
             modules.getFirst().disconnectUpstreamModule();
          }

          return(poppedModule);
       }
       else{
          logger.debug(logPrefix + " - stream empty; no module to pop.");
          return(null);
       }
    }

   /**
    * This method inserts the message msg into the stream by
    * passing it to the downstream task of the head module.
    *
    * @param msg the message requiring inclusion; must not be null.
    */

   public void put(Message msg){

      String logPrefix = classLogName + "::put()";
      logger.trace(logPrefix);

      // Needs at least one module, because getFirst() throws NoSuchElementException on an empty
      // list.
      modules.getFirst().getDownstreamTask().put(msg);

      logger.debug(logPrefix + " - message sent.");
   }

   /**
    * This method retrieves a message from the upstream task of the
    * head module.
    *
    * @return Message a message object, if one is retrieved; null, otherwise.
    */

   public Message get(){

      String logPrefix = classLogName + "::get()";
      logger.trace(logPrefix);

      // Whether this waits depends on the head module's upstream task. A ProcessingTask's get()
      // waits without limit, while a SystemPassThroughTask or TerminatingTask returns null at
      // once.
      Message getMsg = modules.getFirst().getUpstreamTask().get();

      if(getMsg == null){
         logger.debug(logPrefix + " - no message retrieved.");
      }
      else{
         logger.debug(logPrefix + " - message retrieved.");
      }

      return(getMsg);
   }
   
   /**
    * This method retrieves a message from the upstream task of the
    * head module, passing on the given wait time.
    *
    * @param waitTime the maximum time to wait for a message to arrive;
    * measured in s.
    *
    * @return Message the next message from the stream if one is retrieved;
    * null otherwise.
    */

   public Message get(long waitTime){
      
      String logPrefix = classLogName + "::get(long)";
      logger.trace(logPrefix);

      // Needs at least one module, as put() does.
      Message getMsg = modules.getFirst().getUpstreamTask().get(waitTime);

      if(getMsg == null){
         logger.debug(logPrefix + " - no message retrieved.");
      }
      else{
         logger.debug(logPrefix + " - message retrieved.");
      }

      return(getMsg);
   }
}
