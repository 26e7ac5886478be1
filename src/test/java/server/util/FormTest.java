/*
 * Builds a form with a toggle, a switch, a text field and a password field, then checks the input
 * list sent to the client and how accept(Object[]) judges answers. A valid answer reaches the
 * form's accept, and any invalid one reaches cancel.
 */
package server.util;

import static org.junit.jupiter.api.Assertions.*;

import common.util.Triplet;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * What a form sends to the client and which answers it takes.
 */
class FormTest {
	/**
	 * Records the toggle, switch and name values on accept, or "abgebrochen" on cancel, so each
	 * case shows which of the two ran.
	 */
	private static final class TestForm extends Form {
		private Toggle toggle;
		private Switch<String> choice;
		private Field name;
		final List<Object> results = new ArrayList<>();

		public String getTitle() {
			return "Test";
		}

		protected void init() {
			this.toggle = this.addToggle("Schalter", true);
			// The default "zwei" is sent as index 1 among "eins", "zwei", "drei".
			this.choice = this.addSwitch("Auswahl", "zwei", "eins", "zwei", "drei");
			// The lengths 2 and 20 come back as 0x00020014: 2 in the upper 16 bits, 0x14 below;
			// the password's 3 and 16 give 0x00030010 with bit 31 set.
			this.name = this.addField("Name", 2, 20, "abc");
			this.addPassword("Passwort", 3, 16, "");
		}

		protected void accept() {
			this.results.add(List.of(this.toggle.get(), this.choice.get(), this.name.get()));
		}

		protected void cancel() {
			this.results.add("abgebrochen");
		}
	}

	@Test
	void inputsCarryTheirValueAndParameter() {
		final Triplet<String, Object, Integer>[] list = new TestForm().getInputList();
		assertEquals(List.of("Schalter", "Auswahl", "Name", "Passwort"), List.of(list[0].first(), list[1].first(), list[2].first(), list[3].first()));
		assertEquals(true, list[0].second());
		assertArrayEquals(new String[] {"eins", "zwei", "drei"}, (String[])list[1].second());
		// The switch sends the index of its default; a field its minimum above its maximum length,
		// a password field also the sign bit.
		assertEquals(List.of(0, 1, 0x00020014, 0x80030010), List.of(list[0].third(), list[1].third(), list[2].third(), list[3].third()));
	}

	@Test
	void answersOutsideTheInputsCancel() {
		// In turn: no answer, a missing password, switch index 3 out of range, a name shorter than
		// 2, a password longer than 16, and a toggle that is not a boolean.
		for(Object[] data : new Object[][] {null, {false, 2, "abcde"}, {false, 3, "abcde", "geheim"}, {false, 2, "a", "geheim"},
			{false, 2, "abcde", "x".repeat(17)}, {"nein", 2, "abcde", "geheim"}}) {
			final TestForm form = new TestForm();
			form.accept(data);
			assertEquals(List.of("abgebrochen"), form.results);
		}
		final TestForm form = new TestForm();
		// Index 2 selects "drei"; the password is taken but not recorded by accept.
		form.accept(new Object[] {false, 2, "abcde", "geheim"});
		assertEquals(List.of(List.of(false, "drei", "abcde")), form.results);
	}
}
