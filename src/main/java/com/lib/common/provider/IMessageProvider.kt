/*
 * Adds nothing beyond the base fragment provider contract; acts as a distinct type.
 */
package com.lib.common.provider

interface IMessageProvider : IBaseProvider {
}
