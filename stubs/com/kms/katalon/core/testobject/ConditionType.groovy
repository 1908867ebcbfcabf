// Stand-in for the Katalon Studio host's condition of a test object property.
package com.kms.katalon.core.testobject

enum ConditionType {
	EQUALS
}
