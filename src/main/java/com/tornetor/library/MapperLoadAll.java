/*
 * Map function for Model.loadAll on the view table/key. Model.mapLoadAll emits every document of
 * the class's table keyed by its key field, so query rows come back in that field's order;
 * ModelTest checks this for both name and age.
 */
package com.tornetor.library;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;

import java.util.Map;

/**
 * Map function for loading. It captures a class and key, and every document and emitter is passed
 * to Model unchanged.
 */
final class MapperLoadAll implements Mapper {

  private final Class clazz;

  private final String key;

  private MapperLoadAll(Class clazz, String key) {
    this.clazz = clazz;
    this.key = key;
  }

  private static Mapper get(Class clazz, String key) {
    return new MapperLoadAll(clazz, key);
  }

  @Override
  public void map(Map document, Emitter emitter) {
    Model.mapLoadAll(clazz, key, document, emitter);
  }

  public static Mapper create(Class clazz, String key) {
    return new MapperLoadAll(clazz, key);
  }
}
