import co.id.ez.system.core.cache.CacheService;
import co.id.ez.system.core.kafka.EZKafkaConsumer;
import co.id.ez.system.core.kafka.EZKafkaProducer;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Sends the values given after the broker address to a new topic, reads them back into a cache
 * and prints what the cache holds for each: java Example.java HOST VALUE...
 */
public class Example {

  public static void main(String[] args) throws Exception {
    String host = args[0];
    // The timestamp gives each run a new topic; it is also passed as the group id, so each run
    // reads as a new group.
    String topic = "example-" + System.currentTimeMillis();
    CacheService cache = CacheService.instance();
    // Holds up to 1000 entries; the cache tests keep a size-only entry past a timed entry's
    // expiry.
    String cacheName = cache.create(1000);
    AtomicInteger read = new AtomicInteger();

    EZKafkaConsumer<String, String> consumer = new EZKafkaConsumer<>(host, topic, topic) {
      @Override
      public boolean readRecord(ConsumerRecord<String, String> rec) {
        // Each value is a key, so a repeated value keeps only its last position.
        cache.put(cacheName, rec.value(), "partition " + rec.partition() + ", offset " + rec.offset());
        read.incrementAndGet();
        return true;
      }
    };
    Executors.newSingleThreadExecutor().submit(consumer);

    EZKafkaProducer<String, String> producer = new EZKafkaProducer<>(host) {};
    for (int i = 1; i < args.length; i++) {
      producer.send(topic, args[i]);
    }
    // Waits at most 60 seconds; values not read by then print null.
    for (int wait = 0; wait < 60 && read.get() < args.length - 1; wait++) {
      Thread.sleep(1000);
    }
    for (int i = 1; i < args.length; i++) {
      System.out.println(args[i] + " -> " + cache.get(cacheName, args[i]));
    }
    // The consumer polls until the program ends.
    System.exit(0);
  }

}
