package com.melnovel.gson;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public interface FieldNamingStrategy {

  String translateName(Field f);

  /**
   * Defaults to no alternate names, so implementers need only provide translateName.
   */
  default List<String> alternateNames(final Field f) {
    return Collections.emptyList();
  }
}
