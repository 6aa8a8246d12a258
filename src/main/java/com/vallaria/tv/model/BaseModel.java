/*
 * An empty base type that CourseInfo extends; it adds no fields or behaviour.
 */
package com.vallaria.tv.model;

public class BaseModel {
}
