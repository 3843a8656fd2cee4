package org.renvivel.util.stream;

/**
 * A task of a Module: takes messages with put() and hands them on to the next
 * task. Setters return the previous value and may not be called while the task
 * is open.
 */
public interface Task
{
   public void open();

   public void close();

   public Module setContainingModule(Module module);

   public Module getContainingModule();

   public Task setNextTask(Task task);

   public Task getNextTask();

   public void put(Message message);

   // Waits for ever for a message.
   public Message get();

   // Waits at most the given number of seconds (0 waits for ever); null on timeout or interrupt.
   public Message get(long seconds);

   public String getTaskName();
}
