package app.data.store;

/**
 * Colour styles of the older version's data files, stored by constant name.
 */
public enum ColorStyle {
   RED, PINK, PURPLE, DEEP_PURPLE, INDIGO, BLUE, LIGHT_BLUE, CYAN, TEAL,
   GREEN, LIGHT_GREEN, LIME, YELLOW, AMBER, ORANGE, DEEP_ORANGE, BROWN, GRAY, BLUE_GRAY
}
