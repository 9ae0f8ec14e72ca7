package co.id.ez.system.service;

/**
 * A unit of background work; start it by handing it to an ExecutorService, which gives its
 * Future, or to a Thread.
 */
public abstract class FutureService implements Runnable {

  public abstract void execute();

  @Override
  public void run() {
    // An exception from execute() reaches the Thread or the Future.
    execute();
  }

}
