/*
 * Abstract base that adds nothing to BaseHttpActivity and inherits all its behavior.
 */
package com.lib.common.activity

import com.lib.common.base.BaseHttpActivity

abstract class BasePhotographActivity : BaseHttpActivity() {

}
