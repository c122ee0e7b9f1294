/*
 * Empty class that declares no fields or methods of its own.
 */
package cn.britenor.weixue.library.entity;

public class RemindPatientMatter {
}
