// Stand-in for the Katalon Studio host's test object: an id and the properties that locate it.
// WebUiBuiltInKeywords finds the element by its 'xpath' property.
package com.kms.katalon.core.testobject

class TestObject {
	private final String objectId
	final Map<String, String> propertyValues = [:]

	TestObject(String objectId) {
		this.objectId = objectId
	}

	String getObjectId() {
		return objectId
	}

	void addProperty(String name, ConditionType condition, String value) {
		propertyValues[name] = value
	}
}
