// Stand-in for the Katalon Studio host's annotation of the same name.
package com.kms.katalon.core.annotation

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

@Retention(RetentionPolicy.RUNTIME)
@interface AfterTestCase {
}
