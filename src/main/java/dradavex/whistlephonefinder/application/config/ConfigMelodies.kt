/*
 * Lists 21 sounds in seven groups, sound0 to sound6. Each group has a base item and two variants
 * named "soundN 1" and "soundN 2". The variants point back to the base through basicUniqueName,
 * and their drawable and raw resources follow the same N_k suffix. sound0 and "sound0 2" leave
 * premium at Item's default, while every other item is marked STEP1.
 */
package dradavex.whistlephonefinder.application.config

import androidx.annotation.Keep
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.model.Premium.STEP1
import dradavex.whistlephonefinder.application.setting.SettingMelody.Item

/**
 * A Float, so it goes straight to float volume parameters without conversion.
 */
@Keep
const val DEF_VOLUME = 0.7f

/**
 * A variant's basicUniqueName must spell its base's uniqueName exactly, including the space-free
 * "soundN" form. Renaming a base without updating its two variants breaks the link. The list order
 * is base, variant 1, variant 2 for each group, so any code that walks it by index sees a base
 * first. When adding a group, keep the uniqueName, iconRes and rawRes suffixes in step, because
 * nothing in the list checks that they match.
 */
@Keep
val MELODIES = listOf(
    Item(
        uniqueName = "sound0",
        iconRes = R.drawable.ic_category_0,
        rawRes = R.raw.react0
    ),
    Item(
        uniqueName = "sound0 1",
        iconRes = R.drawable.ic_category_0_1,
        rawRes = R.raw.react0_1,
        basicUniqueName = "sound0",
        premium = STEP1
    ),
    Item(
        uniqueName = "sound0 2",
        iconRes = R.drawable.ic_category_0_2,
        rawRes = R.raw.react0_2,
        basicUniqueName = "sound0"
    ),

    Item(
        uniqueName = "sound1",
        iconRes = R.drawable.ic_category_1,
        rawRes = R.raw.react1,
        premium = STEP1
    ),
    Item(
        uniqueName = "sound1 1",
        iconRes = R.drawable.ic_category_1_1,
        rawRes = R.raw.react1_1,
        basicUniqueName = "sound1",
        premium = STEP1
    ),
    Item(
        uniqueName = "sound1 2",
        iconRes = R.drawable.ic_category_1_2,
        rawRes = R.raw.react1_2,
        basicUniqueName = "sound1",
        premium = STEP1
    ),

    Item(
        uniqueName = "sound2",
        iconRes = R.drawable.ic_category_2,
        rawRes = R.raw.react2,
        premium = STEP1
    ),
    Item(
        uniqueName = "sound2 1",
        iconRes = R.drawable.ic_category_2_1,
        rawRes = R.raw.react2_1,
        basicUniqueName = "sound2",
        premium = STEP1
    ),
    Item(
        uniqueName = "sound2 2",
        iconRes = R.drawable.ic_category_2_2,
        rawRes = R.raw.react2_2,
        basicUniqueName = "sound2",
        premium = STEP1
    ),

    Item(
        uniqueName = "sound3",
        iconRes = R.drawable.ic_category_3,
        rawRes = R.raw.react3,
        premium = STEP1
    ),
    Item(
        uniqueName = "sound3 1",
        iconRes = R.drawable.ic_category_3_1,
        rawRes = R.raw.react3_1,
        basicUniqueName = "sound3",
        premium = STEP1
    ),
    Item(
        uniqueName = "sound3 2",
        iconRes = R.drawable.ic_category_3_2,
        rawRes = R.raw.react3_2,
        basicUniqueName = "sound3",
        premium = STEP1
    ),

    Item(
        uniqueName = "sound4",
        iconRes = R.drawable.ic_category_4,
        rawRes = R.raw.react4,
        premium = STEP1
    ),
    Item(
        uniqueName = "sound4 1",
        iconRes = R.drawable.ic_category_4_1,
        rawRes = R.raw.react4_1,
        basicUniqueName = "sound4",
        premium = STEP1
    ),
    Item(
        uniqueName = "sound4 2",
        iconRes = R.drawable.ic_category_4_2,
        rawRes = R.raw.react4_2,
        basicUniqueName = "sound4",
        premium = STEP1
    ),

    Item(
        uniqueName = "sound5",
        iconRes = R.drawable.ic_category_5,
        rawRes = R.raw.react5,
        premium = STEP1
    ),
    Item(
        uniqueName = "sound5 1",
        iconRes = R.drawable.ic_category_5_1,
        rawRes = R.raw.react5_1,
        basicUniqueName = "sound5",
        premium = STEP1
    ),
    Item(
        uniqueName = "sound5 2",
        iconRes = R.drawable.ic_category_5_2,
        rawRes = R.raw.react5_2,
        basicUniqueName = "sound5",
        premium = STEP1
    ),

    Item(
        uniqueName = "sound6",
        iconRes = R.drawable.ic_category_6,
        rawRes = R.raw.react6,
        premium = STEP1
    ),
    Item(
        uniqueName = "sound6 1",
        iconRes = R.drawable.ic_category_6_1,
        rawRes = R.raw.react6_1,
        basicUniqueName = "sound6",
        premium = STEP1
    ),
    Item(
        uniqueName = "sound6 2",
        iconRes = R.drawable.ic_category_6_2,
        rawRes = R.raw.react6_2,
        basicUniqueName = "sound6",
        premium = STEP1
    )
)
