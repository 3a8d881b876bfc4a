/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.yt.mianzhuang.presenter;

public class GenericPresenter{
}
