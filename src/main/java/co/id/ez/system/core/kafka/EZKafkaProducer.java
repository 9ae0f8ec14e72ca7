/*
 * Wraps a Kafka producer that serializes keys and values as strings and sends values to a given
 * topic; callers send as needed, then call close once.
 */
package co.id.ez.system.core.kafka;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

public abstract class EZKafkaProducer<K, V> {
  
  private final KafkaProducer<K, V> producer;
  
  public EZKafkaProducer(final String kafkaHost) {
    Properties prop = new Properties();
    prop.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaHost);
    prop.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
    prop.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
    
    this.producer = new KafkaProducer<K, V>(prop);
  }
  
  public void send(String topic, V data) {
    // No key is set, so the partitioner chooses the partition.
    ProducerRecord<K, V> rec = new ProducerRecord<K, V>(topic, data);
    // Sending is asynchronous and the returned future is not kept, so delivery failures do not
    // reach the caller.
    this.producer.send(rec);
  }

  public void close() {
    // Sends any buffered records, then releases the producer's threads and sockets.
    this.producer.close();
  }

}
