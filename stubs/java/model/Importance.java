// Stand-in for the bundled transport library's priority, in the order of its stored values.
package model;

public enum Importance {
    DEFAULT, VERY_LOW, HIGHEST
}
