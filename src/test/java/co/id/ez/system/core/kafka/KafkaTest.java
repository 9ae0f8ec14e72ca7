/*
 * Tests EZKafkaConsumer and EZKafkaProducer against a live broker. Each test gets its own topic
 * and starts a consumer subclass on a daemon thread, which passes each record value to that test's
 * predicate. Values come back through a blocking queue. The predicate's result decides whether a
 * record counts as handled, and an exception it throws is expected to be logged without stopping
 * the polling.
 */
package co.id.ez.system.core.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.Test;

/** Runs against the broker at the kafka.host property, started by bin/with-kafka. */
public class KafkaTest {

  private static final String HOST = System.getProperty("kafka.host", "localhost:9092");
  /**
   * The failure test listens here, expecting the consumer's failures under this subclass's name,
   * as LogService names loggers after the owner's class.
   */
  private static final Logger CONSUMER_LOG = Logger.getLogger(Consumer.class.getName());

  /**
   * JUnit builds a new instance per test, so each test gets a fresh topic and, through Consumer,
   * its own group.
   */
  private final String topic = "topic-" + UUID.randomUUID();
  private final EZKafkaProducer<String, String> producer = new EZKafkaProducer<>(HOST) {};
  private final BlockingQueue<String> read = new LinkedBlockingQueue<>();

  private static class Consumer extends EZKafkaConsumer<String, String> {
    private final Predicate<String> handler;

    Consumer(String topic, Predicate<String> handler) {
      super(HOST, topic + "-group", topic);
      this.handler = handler;
    }

    @Override
    public boolean readRecord(ConsumerRecord<String, String> rec) {
      return handler.test(rec.value());
    }
  }

  private void consume(Predicate<String> handler) {
    Thread thread = new Thread(new Consumer(topic, handler));
    // The consumer polls until the program ends, so as a daemon it does not keep the JVM alive
    // after the tests.
    thread.setDaemon(true);
    thread.start();
  }

  private String next() throws InterruptedException {
    // Gives null if nothing arrives within 60 seconds, which then fails the assertion using it.
    return read.poll(60, TimeUnit.SECONDS);
  }

  @Test
  public void consumerReadsWhatProducerSends() throws InterruptedException {
    consume(read::add);
    producer.send(topic, "one");
    producer.send(topic, "two");
    // Compared as sets so the check does not depend on arrival order.
    assertEquals(Set.of("one", "two"), Set.of(next(), next()));
  }

  @Test
  public void refusedRecordIsRetried() throws InterruptedException {
    AtomicInteger attempts = new AtomicInteger();
    // The first delivery returns false (attempts becomes 1, not above 1), so the record should
    // come again; the second returns true.
    consume(value -> read.add(value) && attempts.incrementAndGet() > 1);
    producer.send(topic, "again");
    assertEquals(List.of("again", "again"), List.of(next(), next()));
  }

  @Test
  public void failureIsLoggedAndPollingGoesOn() throws InterruptedException {
    RuntimeException failure = new RuntimeException("boom");
    BlockingQueue<LogRecord> logged = new LinkedBlockingQueue<>();
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord rec) {
        logged.add(rec);
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    CONSUMER_LOG.addHandler(handler);
    try {
      producer.send(topic, "bad");
      producer.send(topic, "good");
      consume(value -> {
        if (value.equals("bad")) {
          throw failure;
        }
        return read.add(value);
      });
      LogRecord rec = logged.poll(60, TimeUnit.SECONDS);
      assertEquals("Failed on handle kafka message", rec.getMessage());
      assertSame(failure, rec.getThrown());
      // "good" came in the same poll as "bad", after it.
      assertEquals("good", next());
      producer.send(topic, "later");
      assertEquals("later", next());
    } finally {
      // The logger is static and shared, so the handler is removed even when an assertion fails.
      CONSUMER_LOG.removeHandler(handler);
    }
  }

}
