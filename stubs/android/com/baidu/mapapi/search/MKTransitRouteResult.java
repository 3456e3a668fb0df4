/*
 * Stand-in for the Baidu map SDK, which can't be had here: the result of a public transport route search. The app
 * never starts such a search and reads nothing from it, so the class holds nothing.
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
