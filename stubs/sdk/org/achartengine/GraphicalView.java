// Stand-in for the chart library's GraphicalView (not the real library): written from this app's calls; a type only.
package org.achartengine;

public class GraphicalView {
}
