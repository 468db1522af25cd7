package p8

import com.obrino.R
import o8.AgeMenuItem

/** The writer's age groups; the youngest is selected. */
val defaultAgeMenuItems: List<AgeMenuItem> = listOf(
    AgeMenuItem(R.string.fairy_age_3_5, true),
    AgeMenuItem(R.string.fairy_age_6_8, false),
    AgeMenuItem(R.string.fairy_age_9_12, false),
)
