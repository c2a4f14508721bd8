/*
 * Map function for key-filtered live queries. Model.subscribeByKey installs it on the view named
 * table/key. Model.mapByKey then emits the key field of each document in the table as the row key,
 * so setKeys can select the rows equal to the observed value.
 */
package com.tornetor.library;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;

import java.util.Map;

/**
 * Map function carrying a class and key. This class never emits itself; each document and the
 * emitter go to Model.
 */
final class MapperByKey implements Mapper {

  private final Class clazz;

  private final String key;

  private MapperByKey(Class clazz, String key) {
    this.clazz = clazz;
    this.key = key;
  }

  private static Mapper get(Class clazz, String key) {
    return new MapperByKey(clazz, key);
  }

  @Override
  public void map(Map document, Emitter emitter) {
    Model.mapByKey(clazz, key, document, emitter);
  }

  public static Mapper create(Class clazz, String key) {
    return new MapperByKey(clazz, key);
  }
}
