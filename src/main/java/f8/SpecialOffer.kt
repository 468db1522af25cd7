package f8

import model.Plan

/**
 * The plan the special offer screen sells.
 */
data class SpecialOffer(val product: Plan)
