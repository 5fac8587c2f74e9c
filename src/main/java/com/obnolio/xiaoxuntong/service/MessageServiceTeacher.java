/*
 * Teacher variant of MessageService that adds no members and inherits all its behaviour.
 */
package com.obnolio.xiaoxuntong.service;

public class MessageServiceTeacher extends MessageService {

}
