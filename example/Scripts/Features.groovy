import com.kms.katalon.core.configuration.RunConfiguration
import mk.katalon.helper.JiraHelper

// Writes Include/features/Login.feature and Smoke.feature from the test case descriptions
new JiraHelper().addJiraDescriptionInFeatureFile('Test Cases/Features')
File features = new File(RunConfiguration.getProjectDir(), 'Include/features')
assert new File(features, 'Login.feature').text.startsWith('Feature: Sign in')
assert new File(features, 'Smoke.feature').text == ''
