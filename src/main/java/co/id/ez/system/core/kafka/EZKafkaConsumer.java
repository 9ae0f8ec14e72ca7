/*
 * Runs a Kafka poll loop on its own thread, passes each record to the subclass's readRecord and
 * retries records it rejects. run polls once a second and handles records one at a time. A false
 * return starts a RecordPending thread that calls readRecord again for that same record, so
 * readRecord can run on several threads at once.
 */
package co.id.ez.system.core.kafka;

import co.id.ez.system.core.log.LogService;
import co.id.ez.system.service.FutureService;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

public abstract class EZKafkaConsumer<K, V> extends FutureService {

  private final KafkaConsumer<K, V> consumer;

  public abstract boolean readRecord(ConsumerRecord<K, V> kvConsumerRecord);

  public EZKafkaConsumer(final String kafkaHost, final String group, final String... topic) {
    Properties prop = new Properties();
    prop.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaHost);
    // A group with no committed offset starts from the oldest record kept on the topic.
    prop.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
    // Keys and values are decoded as strings, whatever K and V are declared as.
    prop.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
    prop.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
    prop.put(ConsumerConfig.GROUP_ID_CONFIG, group);

    this.consumer = new KafkaConsumer<K, V>(prop);
    this.consumer.subscribe(List.of(topic));
  }

  @Override
  public void execute() {
  }

  @Override
  public void run() {
    // Never exits; an exception is logged, and reading goes on with the next record or poll.
    while (true) {
      try {
        ConsumerRecords<K, V> records = this.consumer.poll(Duration.ofSeconds(1));
        for (ConsumerRecord<K, V> record : records) {
          try {
            boolean success = this.readRecord(record);
            if (!success) {
              // The loop does not wait for the retry and moves straight on to the next record.
              pendingRecord(record);
            }
          } catch (Exception e) {
            LogService.getInstance(this).error()
                .withCause(e).log("Failed on handle kafka message", true);
          }
        }
      } catch (Exception e) {
        LogService.getInstance(this).error()
            .withCause(e).log("Failed on handle kafka message", true);
      }
    }
  }

  private void pendingRecord(ConsumerRecord<K, V> record) {
    RecordPending pending = new RecordPending(record);
    pending.start();
  }

  // Retries a failed record up to 10 times, waiting 10 seconds between attempts.
  private class RecordPending extends Thread {

    private int retry;
    private final ConsumerRecord<K, V> record;

    public RecordPending(ConsumerRecord<K, V> record) {
      this.record = record;
      this.retry = 0;
      // As a daemon thread, a retry still pending when the JVM exits is dropped.
      this.setDaemon(true);
    }

    @Override
    public void run() {
      while (this.retry < 10) {
        boolean success = false;
        try {
          success = readRecord(this.record);
        } catch (Exception e) {
          LogService.getInstance(EZKafkaConsumer.this).error()
              .withCause(e).log("Failed on handle kafka message", true);
        }
        if (success) {
          // Any value of 10 or more ends the loop, but the thread still sleeps 10 seconds once
          // more before it exits.
          this.retry = 100;
        } else {
          // A record that fails every attempt is read 10 times here, over about 100 seconds.
          this.retry = this.retry + 1;
        }
        try {
          Thread.sleep(10000);
        } catch (Exception e) {
        }
      }
    }

  }

}
