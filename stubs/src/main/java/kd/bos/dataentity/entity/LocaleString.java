// Stand-in for the host platform's LocaleString: a designer type that the project only names.
package kd.bos.dataentity.entity;

public class LocaleString {
}
