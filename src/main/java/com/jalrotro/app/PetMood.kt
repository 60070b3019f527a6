/*
 * A fixed set of seven mood values.
 */
package com.jalrotro.app

enum class PetMood { NORMAL, HAPPY, SHY, SAD, ANGRY, SLEEP, THINKING }
