-- Folder 2, level 7: 4 electron(s), a splitting one, target zone bottom.
level{ground = "L_Ground2.png", scale = 1.6, target = {2, 400, 58}, score = {2, 30, 60, 120, 3, 2}, clouds = 3, revive = true,
	{4, 3.58, 3.42, -2.46, -1.27}, {2, 4.38, 3.17, 2.2, -3.19}, {3, 3.58, 2.91, 1.23, 1.11}, {1, 4.38, 2.62}}
