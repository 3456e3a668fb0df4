/*
 * Stand-in for the Baidu map SDK, which can't be had here: the result of a search for suggestions. The app
 * never starts such a search and reads nothing from it, so the class holds nothing.
 */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
