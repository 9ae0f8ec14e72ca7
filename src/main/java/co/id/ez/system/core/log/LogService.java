package co.id.ez.system.core.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes through java.util.logging to the logger named after the owner's class.
 */
public class LogService {

  private final Logger logger;
  /**
   * error() sets this for every later call on the instance; nothing sets it back.
   */
  private Level level = Level.INFO;
  private Throwable cause;

  private LogService(Logger logger) {
    this.logger = logger;
  }

  public static LogService getInstance(Object owner) {
    return new LogService(Logger.getLogger(owner.getClass().getName()));
  }

  public LogService error() {
    this.level = Level.SEVERE;
    return this;
  }

  public LogService withCause(Throwable cause) {
    this.cause = cause;
    return this;
  }

  /**
   * Writes the message at the set level; withTrace tells whether the cause's stack trace goes
   * with it.
   */
  public void log(String message, boolean withTrace) {
    // Without withTrace no Throwable is passed, even if a cause was set.
    this.logger.log(this.level, message, withTrace ? this.cause : null);
  }

}
