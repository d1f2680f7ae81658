/*
 * Declares an empty class with no fields, state or methods.
 */
package com.galvito.module.authorization.event

class UpdataAuthorizationListEvent
