/*
 * Generic holder of a payload under data, the shape AdModel gives banner/list answers.
 */
package com.welrerel.babyw.db.entity;

public class ResponseData<T> {
    private T data;

    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
