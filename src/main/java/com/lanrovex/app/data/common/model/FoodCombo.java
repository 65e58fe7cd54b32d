/*
 * Declares an empty type with no fields or methods.
 */
package com.lanrovex.app.data.common.model;

public class FoodCombo {
}
