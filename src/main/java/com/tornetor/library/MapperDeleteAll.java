/*
 * Map function that Model.deleteAll installs on the view named after the table. Through
 * Model.mapDeleteAll it emits each document of that table under its _id, so deleteAll can walk the
 * rows and delete each row's document.
 */
package com.tornetor.library;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;

import java.util.Map;

/**
 * Map function for deletion that holds only a class. Each document and the emitter go to Model
 * with it.
 */
final class MapperDeleteAll implements Mapper {

  private final Class clazz;

  private MapperDeleteAll(Class clazz) {
    this.clazz = clazz;
  }

  private static Mapper get(Class clazz) {
    return new MapperDeleteAll(clazz);
  }

  @Override
  public void map(Map document, Emitter emitter) {
    Model.mapDeleteAll(clazz, document, emitter);
  }

  public static Mapper create(Class clazz) {
    return new MapperDeleteAll(clazz);
  }
}
