-- Folder 1, level 11: 4 electron(s), a splitting one, target zone bottom.
level{ground = "L_Ground2.png", scale = 1.6, target = {4, 400, 102}, score = {2, 24, 48, 96, 4, 3}, clouds = 4,
	{4, 3.58, 3.42, 0.8, 2.17}, {2, 4.38, 3.07, -3.15, 0.72}, {3, 3.58, 2.72, -0.13, -1.38}, {1, 4.38, 2.37}}
