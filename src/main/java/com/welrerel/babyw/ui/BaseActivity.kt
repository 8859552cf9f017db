/*
 * Open base for the app's activities, adding nothing to AppCompatActivity.
 */
package com.welrerel.babyw.ui

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
