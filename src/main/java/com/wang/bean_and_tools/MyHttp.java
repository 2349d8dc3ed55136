package com.wang.bean_and_tools;

/**
 * Declares an empty public class with no fields or methods.
 */
public class MyHttp {
}
