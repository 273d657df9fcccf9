package org.ralvoto.messages.openpgp;

public class PRNGFixes {
}
