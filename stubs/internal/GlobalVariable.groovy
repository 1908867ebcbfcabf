// Stand-in for the class the Katalon Studio host generates from the project's profile; the
// default profile here is empty, so it declares no variable.
package internal

class GlobalVariable {
}
