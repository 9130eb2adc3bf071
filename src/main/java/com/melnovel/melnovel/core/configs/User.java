/*
 * Immutable profile of the person tested: sex, age, smoking, height and weight, each a boxed
 * Integer that can hold null.
 */
package com.melnovel.melnovel.core.configs;

public final class User {
    // 1 male, 2 female
    public final Integer sex;
    public final Integer age;
    public final Integer smoking;
    // cm
    public final Integer height;
    // kg
    public final Integer weight;

    public User(Integer sex, Integer age, Integer smoking, Integer height, Integer weight) {
        this.sex = sex;
        this.age = age;
        this.smoking = smoking;
        this.height = height;
        this.weight = weight;
    }
}
