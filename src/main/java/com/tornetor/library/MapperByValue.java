/*
 * Map function for Model.subscribeByValue, installed on a view named table/key=value. map hands
 * each document to Model.mapByValue, which emits only documents of the class's table whose key
 * field equals value, keyed by their _id.
 */
package com.tornetor.library;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;

import java.util.Map;

/**
 * Map function that keeps the class, key and value it was built with and hands each document and
 * emitter to Model alongside them.
 */
final class MapperByValue implements Mapper {

  private final Class clazz;

  private final String key;

  private final String value;

  private MapperByValue(Class clazz, String key, String value) {
    this.clazz = clazz;
    this.key = key;
    this.value = value;
  }

  private static Mapper get(Class clazz, String key, String value) {
    return new MapperByValue(clazz, key, value);
  }

  @Override
  public void map(Map document, Emitter emitter) {
    // The value is fixed inside this map function, which is why every distinct value gets a view
    // name of its own.
    Model.mapByValue(clazz, key, value, document, emitter);
  }

  public static Mapper create(Class clazz, String key, String value) {
    return new MapperByValue(clazz, key, value);
  }
}
